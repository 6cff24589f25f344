/*
 * Shows a book's table of contents in a bottom sheet, highlights the chapter saved in the reading
 * record and marks chapters that are past the trial. The constructor builds everything at once:
 * initViews inflates and styles the content, attaches the adapter, fills the shared catalogs list
 * and then reads the saved chapter into currentChapter, while onStart sizes and expands the sheet.
 * The view holders read catalogs and currentChapter from the enclosing dialog on each bind.
 * Tapping a row dismisses the dialog, then either opens the book at that row or, past the trial,
 * asks for a purchase or shows a toast.
 */
package com.daltetec.com.xichuangzhu.books;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.json.JSON;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCatalog;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.fenrerex.reader.model.BookRecordBean;
import com.fenrerex.reader.utils.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class BookCatalogDialog extends BottomSheetDialog {
    private final Book book;
    /**
     * Set from the constructor's beyondFreePages argument and passed to BookOpener for every trial
     * check and when opening the book.
     */
    private boolean fullAccess = false;

    private Context context;
    private RecyclerView recyclerView;
    private TextView closeButton;
    private ChapterAdapter adapter;

    /**
     * Backing list of the adapter; it is only added to and never reassigned, so the adapter always
     * sees the same list.
     */
    private List<BookCatalog> catalogs = new ArrayList<>();
    /**
     * Index of the row to highlight; it stays -1 when no reading record exists, so no row matches.
     */
    private int currentChapter = -1;

    /**
     * All views and data are set up here, so the list is filled before show() is ever called.
     */
    public BookCatalogDialog(@NonNull Context context, Book book,boolean beyondFreePages) {
        super(context, R.style.CustomModalStyle);
        this.context = context;
        this.book = book;
        this.fullAccess = beyondFreePages;
        initViews();
    }

    /**
     * Runs from onStart, after the content sits inside the Material sheet container, and returns
     * silently if that container is not found. The height is 88% of the screen, e.g. 2000 px tall
     * gives 1760 px. With fitToContents off, skipCollapsed on and a peek of 0, the sheet opens
     * fully expanded and dragging it down hides it instead of collapsing it.
     */
    private void configureBottomSheet() {
        FrameLayout bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.88f);
            bottomSheet.setLayoutParams(layoutParams);
        }
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(false);
        behavior.setPeekHeight(0);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void applyRoundedBackground(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.bg_color));
        float radius = 28 * context.getResources().getDisplayMetrics().density;
        // The radii go in pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the top corners are rounded. For example, 28 dp at density 3 gives 84 px.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        view.setBackground(drawable);
    }

    /**
     * Makes the system bars transparent and asks for dark status bar icons unless the device is in
     * night mode.
     */
    private void applyWindowStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        int nightMask = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        boolean lightSystemBars = nightMask != Configuration.UI_MODE_NIGHT_YES;
        ThemeHelper.setLightStatusBar(window, lightSystemBars);
    }

    /**
     * Round-trips the book's catalog through LeanCloud JSON and Gson, so the list gets fresh
     * BookCatalog objects. A null or empty catalog leaves the list empty. The adapter must already
     * exist, because it is notified here.
     */
    private void loadCatalog() {
        List<BookCatalog> catalogs = book.getCatalog();
        if (catalogs != null && !catalogs.isEmpty()) {
            String json = JSON.toJSONString(catalogs);
            Gson gson = new Gson();
            List<BookCatalog> catalogs1 = gson.fromJson(json, new TypeToken<List<BookCatalog>>(){}.getType());
            if(catalogs1!=null&&!catalogs1.isEmpty()){
                this.catalogs.addAll(catalogs1);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Must run after loadCatalog, since the bounds check uses the adapter's item count. The record
     * is looked up under "record" plus the absolute path of the book file named from the encoded
     * title. If no value is cached, Gson returns null and nothing changes.
     */
    private void restoreReadingPosition() {
        File bookDir = new File(ReaderUtils.getBookDir());
        File bookFile = new File(bookDir, ReaderUtils.encodeFileName(book.getTitle()));
        String bookPath = bookFile.getAbsolutePath();

        Gson gson = new Gson();
        BookRecordBean bookRecord = gson.fromJson(
                CacheManager.getInstance().get("record" + bookPath),
                BookRecordBean.class
        );
         if (bookRecord != null) {
            currentChapter = bookRecord.getChapter();
            LogUtils.log("chapter=="+currentChapter);
            // currentChapter is kept even when it is past the last row; in that case no row gets
            // highlighted and nothing scrolls.
            if (currentChapter < adapter.getItemCount()) {
                adapter.notifyItemChanged(currentChapter);
                recyclerView.scrollToPosition(currentChapter);
             }
         }
    }

    /**
     * Requires the context to be an Activity, because of the casts below. For a locked position, a
     * BookBuyBaseAct first demands a login, and stops here if it redirects, before showing the buy
     * dialog; any other host only gets a toast.
     */
    private void onChapterClicked(int position) {
        if (BookOpener.isTrialExceeded(book, fullAccess, position)) {
            if(context instanceof BookBuyBaseAct){
                if (!CommonUtils2.checkLoginOrRedirect((Activity) (context))) return;
                ((BookBuyBaseAct) context).showBuyDialog(book);
            }else {
                ToastUtils.showMessage(context.getString(R.string.book_over_message));
            }
            return;
        }
        BookOpener.openBook((Activity) context, book, fullAccess, position);
    }

    /**
     * Lets the view holders read the access flag when deciding whether to show the lock icon.
     */
    private boolean isFullAccess() {
        return this.fullAccess;
    }

    /**
     * setContentView has to come before the findViewById calls, and the adapter has to be attached
     * before loadCatalog and restoreReadingPosition notify it.
     */
    private void initViews() {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_book_catalog, null);
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        applyWindowStyle();
        applyRoundedBackground(contentView);

        closeButton = findViewById(R.id.btn_close);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChapterAdapter();
        recyclerView.setAdapter(adapter);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
             }
        });

        loadCatalog();
        restoreReadingPosition();
    }

    @Override
    protected void onStart() {
        super.onStart();
        configureBottomSheet();
    }

    /**
     * Has one row per entry in the dialog's catalogs list.
     */
    private class ChapterAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_catalog, viewGroup, false);
            return new ChapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ((ChapterViewHolder)viewHolder).initData(i);
        }

        @Override
        public int getItemCount() {
            return catalogs.size();
        }
    }
    /**
     * Computes its padding once, in pixels: 15 dp indent and 9 dp top and bottom.
     */
    private class ChapterViewHolder extends RecyclerView.ViewHolder {
        int indent ;
        int verticalPadding;
        private TextView titleView;
        private ImageView iconView;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
             iconView = itemView.findViewById(R.id.tv_need_pay);

            titleView.setTextSize(14);
            indent = ScreenUtils.dpToPx(getContext(), 15);

            verticalPadding = ScreenUtils.dpToPx(getContext(), 9);
            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // The position is read before dismissing, then passed on so the book opens at
                   // that row.
                   int adapterPosition = getAdapterPosition();
                   BookCatalogDialog.this.dismiss();
                   onChapterClicked(adapterPosition);
               }
            });
        }


        /**
         * Top-level entries (level 0) get one indent, all others get double. At density 3, 45 px
         * becomes 90 px. The current chapter overrides the level colour with the primary colour
         * and bold text. Because holders are recycled, bold is reset on every other row.
         */
        public void initData(int pos){
            BookCatalog catalog = catalogs.get(pos);
            // 设置章节名称
            String chapterTitle = catalog.name;
            titleView.setText(chapterTitle );
            if(catalog.level==0){
                titleView.setTextColor(titleView.getResources().getColor(R.color.text_color_main_title));
                itemView.setPadding(indent,verticalPadding , indent, verticalPadding);
            } else {
                titleView.setTextColor(titleView.getResources().getColor(R.color.text_color_main_light));

                itemView.setPadding(indent*2,verticalPadding, indent, verticalPadding);
            }
            if(currentChapter==pos){
                titleView.getPaint().setFakeBoldText(true);
                titleView.setTextColor(titleView.getResources().getColor(R.color.colorPrimary));

            }else{
                titleView.getPaint().setFakeBoldText(false);

            }
            // The icon shows only for rows the trial check says are locked with the current access
            // flag.
            if (iconView != null) {
                iconView.setVisibility(BookOpener.isTrialExceeded(book, isFullAccess(), pos) ? View.VISIBLE : View.GONE);
            }

        }
    }
}
