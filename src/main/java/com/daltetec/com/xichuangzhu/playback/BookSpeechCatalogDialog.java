/*
 * Shows a full-height bottom sheet listing the table of contents of what the speech player is
 * reading, and plays the entry the user taps. In playlist mode with no current reading record, the
 * rows are the player's playlist items and a tap plays by index. Otherwise rows come from a
 * background thread that tries the book's catalog, then the open EPUB's table of contents or
 * reading order, then the single current work; the result is cached statically per book key. The
 * current row is found by work id, cleaned title or chapter number, and a floating button cycles
 * the list between top, current row and bottom. Tapping a chapter loads its text from the search
 * service, then the EPUB zip, then a cloud function, wraps it in a new progress record and hands
 * it to the player.
 */
package com.daltetec.com.xichuangzhu.playback;

import com.daltetec.com.xichuangzhu.xf.QuoteParser;
import app.reader.prefs.ReaderBridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.gallelio.readium.ReadiumSession;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookSearchService;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCatalog;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.sheet.BaseFullBottomSheetFragment;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import org.readium.r2.shared.publication.Link;
import org.readium.r2.shared.publication.Publication;

public class BookSpeechCatalogDialog extends BaseFullBottomSheetFragment {
    /**
     * Values held in jumpMode for the floating jump button: UNSET hides it, while TOP, DEFAULT
     * (the current row) and END choose both its label and where a tap scrolls.
     */
    private static final int UNSET_MODE = 0;
    private static final int TOP_MODE = 1;
    //默认当前章节
    private static final int DEFAULT_MODE = 2;
    private static final int END_MODE = 3;

    /**
     * Play-mode values sent to SpeechPlayer by the three mode buttons. They reuse the numbers of
     * the jump modes: AUTO_MODE and UNSET_MODE are both 0, CURRENT_MODE and DEFAULT_MODE are both
     * 2, and BOTTOM_MODE and END_MODE are both 3, so refreshButtonStyles can compare the player's
     * mode with either set.
     */
    public static final int AUTO_MODE = 0;
    public static final int CURRENT_MODE = 2;
    public static final int BOTTOM_MODE = 3;

    /**
     * Shared by every instance of the dialog: the key of the book whose rows were last built in
     * the background, and a separate copy of those rows. Reopening the sheet for the same key
     * reuses them without a rebuild. An empty result is cached as well. loadBookCover clears the
     * key when a fetched book brings a catalog.
     */
    private static String cachedBookKey;
    private static List<TocEntry> cachedEntries;

    /**
     * Backing list read directly by the adapter; its contents are replaced only in setEntries, on
     * the main thread.
     */
    private final List<TocEntry> entries = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TocAdapter adapter;
    private TextView countView;
    private TextView jumpButton;
    private View topButton;
    private View bottomButton;
    private View currentButton;
    /**
     * Starts at DEFAULT_MODE; jumpToTarget also treats UNSET_MODE as DEFAULT_MODE, so a tap before
     * any relabel scrolls to the current row.
     */
    private int jumpMode = 2;
    /**
     * Index in entries of the row being read, or -1 when nothing matched. It drives the highlight
     * in the adapter and the current-row jump target.
     */
    private int currentIndex = -1;
    /**
     * Incremented for each background load, which captures the new value. A finished load is
     * applied only if its number still equals this field, so an older, slower load cannot
     * overwrite a newer one.
     */
    private int requestSeq;
    /**
     * Set after a jump-button tap so the scroll events of that programmatic scroll do not relabel
     * the button. Cleared when the user starts dragging or when setEntries replaces the rows.
     */
    private boolean jumping;

    /**
     * True when the player is in playlist mode without a current reading record. The rows are then
     * playlist items, the count is shown with the unit for poems, the mode buttons are hidden, and
     * a tap plays by playlist index.
     */
    private boolean noBook;

    private boolean nightMode;

    /**
     * Filled by applyTheme. bind falls back to gray when dimTextColor is transparent, and onStart
     * falls back to the dark sheet color when backgroundColor is transparent.
     */
    private int normalTextColor, dimTextColor, backgroundColor, highlightColor;


    /**
     * One row of the list. position is the row's index when it was built (for playlist rows, the
     * playlist index). chapterNumber counts non-author catalog rows from 0, with -1 for author
     * rows; for EPUB links it counts every link added. summary holds the normalized href of an
     * EPUB link and is empty otherwise; readChapterText uses it as a zip path.
     */
    static final class TocEntry {
        final String title;
        final String workId;
        String summary;
        final boolean isAuthor;
        final int position;
        final int chapterNumber;

        /**
         * A null summary becomes an empty string so normalizeHref and the lookups in
         * readChapterText need no null check.
         */
        TocEntry(String title, String workId, String summary, boolean isAuthor, int position, int chapterNumber) {
            this.title = title;
            this.workId = workId;
            this.summary = summary == null ? "" : summary;
            this.isAuthor = isAuthor;
            this.position = position;
            this.chapterNumber = chapterNumber;
        }
    }

    /**
     * Reads the dialog's entries and currentIndex directly instead of holding its own copy, so
     * every change to either must be followed by notifyDataSetChanged, which setEntries does.
     */
    private class TocAdapter extends RecyclerView.Adapter<TocAdapter.TocItemViewHolder> {

        @NonNull
        @Override
        public TocItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_catalog, parent, false);
            return new TocItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TocItemViewHolder holder, int position) {
            TocEntry entry = entries.get(position);
            // A row is marked current only by index equality with currentIndex; author rows
            // compare too, but bind ignores the flag for them.
            boolean current = position == currentIndex;
            holder.bind(entry, current);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        class TocItemViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView percentView;
            final ImageView checkView;

            TocItemViewHolder(@NonNull View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                percentView = view.findViewById(R.id.percentView);
                checkView = view.findViewById(R.id.checkView);
                // The adapter position is read at click time because the rows can be replaced
                // between binding and the click. A stale position, including -1 for a row no
                // longer bound, is ignored.
                view.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position < 0 || position >= entries.size()) {
                        return;
                    }
                    clickEntry(entries.get(position));
                });
            }

            /**
             * Author rows get small dim text and no highlight, check mark or percentage, and
             * return early. Other rows get 16sp text; the current row additionally gets the accent
             * color, the highlight background, a check mark and the player's progress percentage.
             */
            void bind(TocEntry entry, boolean current) {
                titleView.setText(entry.title);
                itemView.setBackgroundColor(current && !entry.isAuthor ? highlightColor : Color.TRANSPARENT);

                if (entry.isAuthor) {
                    titleView.setTextColor(dimTextColor == Color.TRANSPARENT ? Color.GRAY : dimTextColor);
                    titleView.setTextSize(13f);
                    checkView.setVisibility(View.GONE);
                    percentView.setVisibility(View.GONE);
                    return;
                }

                titleView.setTextSize(16f);
                titleView.setTextColor(current ? 0xFF48B4E8 : normalTextColor);
                checkView.setVisibility(current ? View.VISIBLE : View.GONE);
                checkView.setColorFilter(0xFF48B4E8);
                if (current) {
                    percentView.setVisibility(View.VISIBLE);
                    percentView.setTextColor(0xFF48B4E8);
                    // The percentage is read from the player at bind time, so the text changes
                    // only when the row is bound again, for example after setEntries.
                    int percent = SpeechPlayer.getInstance().getProgressPercent();
                    percentView.setText(percent + "%");
                } else {
                    percentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Without a context the base class builds the dialog; otherwise a BottomSheetDialog with the
     * night dialog style is used, which onStart needs when it looks up the design_bottom_sheet
     * container.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new BottomSheetDialog(context, R.style.Base_Theme_Dialog_Night);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_book_catalog, container, false);
        // The order matters: applyTheme sets the colors rows use, bindHeader assigns countView,
        // and setupRecycler creates the adapter before loadToc, which can call setEntries
        // synchronously from the playlist or cache. Any throwable stops the remaining steps
        // silently and the partly bound view is still returned.
        try {
            nightMode = NightModeUtils.isSystemNightOn(view.getContext());
            // Computed before bindControls so the mode buttons can be hidden; loadToc sets the
            // same flag again when it chooses the source.
            noBook = SpeechPlayer.getInstance().isPlaylistMode() && getCurrentRecord() == null;
            applyTheme(view);
            bindHeader(view);
            bindControls(view);
            setupRecycler(view);
            bindJumpButton(view);
            loadToc();
        } catch (Throwable ignored) {
        }
        return view;
    }

    /**
     * Runs after the view exists. It reshapes the sheet container: rounded dark top, edge-to-edge
     * window with transparent bars, full height, and an expanded sheet that skips the collapsed
     * state and stops 40dp below the top. Failures in any step are swallowed and leave the sheet
     * with whatever was already applied.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Throwable ignored) {
        }

        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                try {
                    // applyTheme always sets a color, so the fallback only matters if onCreateView
                    // failed before applyTheme ran.
                    int sheetColor = backgroundColor == Color.TRANSPARENT
                            ? 0xFF2C2C2E
                            : backgroundColor;
                    setRoundedBackground(bottomSheet, sheetColor);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        WindowCompat.setDecorFitsSystemWindows(window, false);
                        window.setNavigationBarColor(Color.TRANSPARENT);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            window.setNavigationBarContrastEnforced(false);
                        }
                        // Dark icons are requested only when the sheet color's luminance exceeds
                        // 0.5; with the default dark sheet the bar icons stay light.
                        ThemeHelper.setLightSystemBars(window, androidx.core.graphics.ColorUtils.calculateLuminance(sheetColor) > 0.5);
                    }
                    if (bottomSheet.getParent() instanceof View) {
                        ((View) bottomSheet.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    }
                    bottomSheet.setClipChildren(false);
                    bottomSheet.setClipToPadding(false);
                    bottomSheet.setClipToOutline(false);
                    // The bottom padding is zeroed so the sheet runs to the screen edge;
                    // applyInsets instead lifts the jump button by the bottom inset.
                    bottomSheet.setPadding(
                            bottomSheet.getPaddingLeft(),
                            bottomSheet.getPaddingTop(),
                            bottomSheet.getPaddingRight(),
                            0
                    );
                    ViewGroup.LayoutParams bottomSheetParams = bottomSheet.getLayoutParams();
                    if (bottomSheetParams != null) {
                        bottomSheetParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        bottomSheet.setLayoutParams(bottomSheetParams);
                    }
                    View root = getView();
                    if (root != null) {
                        ViewGroup.LayoutParams params = root.getLayoutParams();
                        if (params == null) {
                            root.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            root.setLayoutParams(params);
                        }
                    }
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setHideable(true);
                    behavior.setSkipCollapsed(true);
                    behavior.setFitToContents(false);
                    behavior.setGestureInsetBottomIgnored(true);
                    // With fit-to-contents off, the expanded state sits at this offset from the
                    // top, for example 40 × 3.0 = 120 px on a density 3 screen.
                    behavior.setExpandedOffset((int) (getResources().getDisplayMetrics().density * 40f));
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    if (root != null) {
                        // Besides asking for a new insets dispatch to the listener set in
                        // applyTheme, the current root insets are applied right away.
                        ViewCompat.requestApplyInsets(root);
                        applyWindowInsets(root, ViewCompat.getRootWindowInsets(root));
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Uses one fixed dark palette whatever nightMode holds; the rows and onStart read the color
     * fields set here. It also registers the listener that reapplies bottom insets to the jump
     * button and list.
     */
    private void applyTheme(View root) {
        backgroundColor = 0xFF2C2C2E;
        normalTextColor = 0xFFFFFFFF;
        dimTextColor = 0xFF8E8E93;
        highlightColor = 0xFF3A3A3C;
        setRoundedBackground(root, 0xFF2C2C2E);

        View topBar = root.findViewById(R.id.topBar);
        if (topBar != null) {
            topBar.setBackgroundTintList(ColorStateList.valueOf(0x66FFFFFF));
        }
        TextView title = root.findViewById(R.id.catalogTitle);
        if (title != null) title.setTextColor(normalTextColor);
        TextView count = root.findViewById(R.id.countView);
        if (count != null) count.setTextColor(dimTextColor);

        View divider = root.findViewById(R.id.dividerView);
        if (divider != null) {
            divider.setBackgroundColor(0xFF3A3A3C);
        }

        // On the first call recyclerView is still null because setupRecycler runs later;
        // setupRecycler sets the same properties itself.
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(Color.TRANSPARENT);
            recyclerView.setClipToPadding(false);
        }

        // The jump button gets its cover-style look here and again in bindJumpButton.
        styleCoverView(root.findViewById(R.id.jumpButton));
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            applyWindowInsets(v, insets);
            return insets;
        });
    }

    /**
     * Takes the largest bottom inset from the given insets or a fallback source, then positions
     * the jump button and list padding from it.
     */
    private void applyWindowInsets(View root, WindowInsetsCompat insets) {
        int bottomInset = maxInsetHeight(root, insets);
        applyInsets(root, bottomInset);
    }

    /**
     * The jump button's bottom margin is 28dp plus the inset, and its height is 36dp. For example,
     * at density 2.75 with a 132 px inset the margin is 77 + 132 = 209 px and the height 99 px.
     * The list's bottom padding is a fixed 48dp regardless of the inset.
     */
    private void applyInsets(View root, int bottomInset) {
        if (root == null) {
            return;
        }
        float density = root.getResources().getDisplayMetrics().density;
        int bottomGap = (int) (28f * density);
        int btnHeight = (int) (36f * density);
        View jumpButton = root.findViewById(R.id.jumpButton);
        if (jumpButton != null && jumpButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) jumpButton.getLayoutParams();
            int targetBottomMargin = bottomGap + Math.max(0, bottomInset);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = btnHeight;
            if (params.bottomMargin != targetBottomMargin) {
                params.bottomMargin = targetBottomMargin;
            }
            jumpButton.setLayoutParams(params);
        }
        View target = root.findViewById(R.id.tocRecyclerView);
        if (target instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) target;
            int targetBottom = (int) (48f * density);
            if (recycler.getPaddingBottom() != targetBottom) {
                recycler.setPadding(
                        recycler.getPaddingLeft(),
                        recycler.getPaddingTop(),
                        recycler.getPaddingRight(),
                        targetBottom
                );
            }
            recycler.setClipToPadding(false);
            recycler.setClipChildren(false);
            recycler.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Falls back from the given insets to the view's root insets, then to the dialog decor view's.
     * It returns the largest bottom of system bars, keyboard and navigation bars, so an open
     * keyboard lifts the jump button above it; with no insets found it returns 0.
     */
    private int maxInsetHeight(View root, WindowInsetsCompat insets) {
        WindowInsetsCompat source = insets;
        if (source == null && root != null) {
            source = ViewCompat.getRootWindowInsets(root);
        }
        if (source == null && getDialog() != null && getDialog().getWindow() != null) {
            source = ViewCompat.getRootWindowInsets(
                    getDialog().getWindow().getDecorView());
        }
        if (source == null) {
            return 0;
        }

        int maxHeight = 0;
        int systemBars = WindowInsetsCompat.Type.systemBars();
        maxHeight = Math.max(maxHeight, source.getInsets(systemBars).bottom);
        int ime = WindowInsetsCompat.Type.ime();
        maxHeight = Math.max(maxHeight, source.getInsets(ime).bottom);
        int navigationBars = WindowInsetsCompat.Type.navigationBars();
        maxHeight = Math.max(maxHeight, source.getInsets(navigationBars).bottom);
        return maxHeight;
    }

    /**
     * OR-ing 0xFF000000 forces full opacity. The radii array takes pairs for top-left, top-right,
     * bottom-right and bottom-left, so only the top corners are rounded, by 28dp.
     */
    private void setRoundedBackground(View view, int color) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color | 0xFF000000);
        float radius = 28f * getResources().getDisplayMetrics().density;
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
        view.setBackground(drawable);
    }

    /**
     * In playlist mode without a record the header shows the playlist instead. Otherwise the title
     * falls back from the book title to the open publication's title, then the current work's
     * title, then a fixed label. The count shows a placeholder until setEntries writes the real
     * number.
     */
    private void bindHeader(View root) {
        ReadProgress record = getCurrentRecord();
        Book book = record == null ? null : record.getBook();
        TextView title = root.findViewById(R.id.catalogTitle);
        countView = root.findViewById(R.id.countView);
        ImageView cover = root.findViewById(R.id.bookCover);

        if (SpeechPlayer.getInstance().isPlaylistMode() && record == null) {
            bindNoBookHeader(title, cover);
            return;
        }

        String bookTitle = book != null ? book.getTitle() : "";
        if (TextUtils.isEmpty(bookTitle) && ReadiumSession.INSTANCE.getPublication() != null) {
            bookTitle = ReadiumSession.INSTANCE.getPublication().getMetadata().getTitle();
        }
        if (TextUtils.isEmpty(bookTitle) && record != null && record.getWorks() != null) {
            bookTitle = record.getWorks().getTitle();
        }
        if (title != null) {
            title.setText(TextUtils.isEmpty(bookTitle) ? "朗读" : bookTitle);
        }
        if (countView != null) {
            countView.setText("共 — 章");
        }
        loadBookCover(cover, record, book);
    }

    /**
     * Title is the playlist title or a fixed label. The count here is the raw playlist size, later
     * replaced by setEntries with the number of built rows, which leaves out null items.
     */
    private void bindNoBookHeader(TextView title, ImageView cover) {
        String moduleText = SpeechPlayer.getInstance().getPlaylistTitle();
        if (title != null) {
            title.setText(TextUtils.isEmpty(moduleText) ? "目录" : moduleText);
        }
        if (countView != null) {
            int size = SpeechPlayer.getInstance().getPlaylist() == null ? 0
                    : SpeechPlayer.getInstance().getPlaylist().size();
            countView.setText("共 " + size + " 首");
        }
        if (cover == null) {
            return;
        }
        // The cover source is the current content's note, then its title line; if both are empty
        // the cover view is hidden.
        SpeechContent current = SpeechPlayer.getInstance().getCurrentContent();
        String coverUrl = current == null ? "" : current.getNote();
        if (TextUtils.isEmpty(coverUrl) && current != null) {
            coverUrl = current.getTitleLine();
        }
        if (TextUtils.isEmpty(coverUrl)) {
            cover.setVisibility(View.GONE);
            return;
        }
        cover.setVisibility(View.VISIBLE);
        loadCover(cover, coverUrl);
    }

    /**
     * Each button writes a play mode to the player. If any of the three views is missing, no
     * listeners are attached. In playlist mode without a book the buttons' parent row is hidden
     * and no styling is applied.
     */
    private void bindControls(View root) {
        topButton = root.findViewById(R.id.topButton);
        bottomButton = root.findViewById(R.id.bottomButton);
        currentButton = root.findViewById(R.id.currentButton);
        if (topButton == null || bottomButton == null || currentButton == null) {
            return;
        }
        topButton.setOnClickListener(v -> selectPosition(AUTO_MODE));
        // END_MODE and DEFAULT_MODE carry the same numbers as BOTTOM_MODE and CURRENT_MODE, so the
        // player receives the public mode values.
        bottomButton.setOnClickListener(v -> selectPosition(END_MODE));
        currentButton.setOnClickListener(v -> selectPosition(DEFAULT_MODE));
        if (noBook && topButton.getParent() instanceof View) {
            ((View) topButton.getParent()).setVisibility(View.GONE);
            return;
        }
        refreshButtonStyles();
    }

    /**
     * The player is the only store of the mode; this restyles the buttons from it and asks a
     * hosting XFSpeechActivity to refresh its mode icon.
     */
    private void selectPosition(int mode) {
        SpeechPlayer.getInstance().setPlayMode(mode);
        refreshButtonStyles();
        if (getActivity() instanceof XFSpeechActivity) {
            ((XFSpeechActivity) getActivity()).refreshModeIcon();
        }
    }

    private void refreshButtonStyles() {
        if (topButton == null || bottomButton == null || currentButton == null) {
            return;
        }
        int mode = SpeechPlayer.getInstance().getPlayMode();
        // Any mode other than 2 or 3 is shown as the top button being selected.
        if (mode != END_MODE && mode != DEFAULT_MODE) {
            mode = AUTO_MODE;
        }
        styleButton(topButton, mode == AUTO_MODE);
        styleButton(bottomButton, mode == END_MODE);
        styleButton(currentButton, mode == DEFAULT_MODE);
    }

    /**
     * A new 10dp rounded background is created on every call. Only direct TextView and ImageView
     * children are tinted; nested views keep their colors.
     */
    private void styleButton(View button, boolean selected) {
        int bg = selected ? 0xFF48484A : 0xFF3A3A3C;
        int textColor = selected ? Color.WHITE : 0xFFC7C7CC;
        button.setBackground(createRoundedDrawable(bg, 10f));
        if (!(button instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) button;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private GradientDrawable createRoundedDrawable(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusDp * getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * The button keeps this reference so updateJumpLabel can change its text and icon later.
     */
    private void bindJumpButton(View root) {
        jumpButton = root.findViewById(R.id.jumpButton);
        styleCoverView(jumpButton);
        if (jumpButton != null) {
            jumpButton.setOnClickListener(v -> jumpToTarget());
        }
    }

    /**
     * Applied to the jump button: cover background, outline clipping, 4dp elevation and dark text
     * and icon tint. It also forces the view visible, so updateJumpButton must run afterwards to
     * hide it when not needed.
     */
    private void styleCoverView(View coverView) {
        if (coverView == null) {
            return;
        }
        float density = coverView.getResources().getDisplayMetrics().density;
        coverView.setBackgroundResource(R.drawable.bg_book_cover);
        coverView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        coverView.setClipToOutline(true);
        coverView.setElevation(4f * density);
        coverView.setVisibility(View.VISIBLE);
        if (coverView instanceof TextView) {
            ((TextView) coverView).setTextColor(0xFF222222);
            ((TextView) coverView).setCompoundDrawableTintList(ColorStateList.valueOf(0xFF222222));
        }
    }

    /**
     * Hides the button when the list is empty or fits without scrolling. If there is no current
     * row, or it is on screen, the label offers the top when the list can scroll up and the bottom
     * otherwise. If the current row is off screen it offers that row: with currentIndex 30 and
     * rows 0 to 12 visible, the label points to the current row.
     */
    private void updateJumpButton() {
        if (jumpButton == null || recyclerView == null || layoutManager == null) {
            return;
        }
        // While a jump is in progress and the button shows, the label chosen by jumpToTarget is
        // kept.
        if (jumping && jumpButton.getVisibility() == View.VISIBLE) {
            return;
        }
        int itemCount = entries.size();
        if (itemCount <= 0) {
            jumpMode = UNSET_MODE;
            jumpButton.setVisibility(View.GONE);
            return;
        }
        boolean canTop = recyclerView.canScrollVertically(-1);
        boolean canBottom = recyclerView.canScrollVertically(1);
        if (!canTop && !canBottom) {
            jumpMode = UNSET_MODE;
            jumpButton.setVisibility(View.GONE);
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition can return -1 before layout; the currentIndex >= 0 test
        // keeps a missing current row from counting as visible.
        boolean currentVisible = currentIndex >= 0 && currentIndex >= firstVisible && currentIndex <= lastVisible;
        if (currentIndex < 0 || currentVisible) {
            if (canTop) {
                updateJumpLabel(TOP_MODE);
            } else {
                updateJumpLabel(END_MODE);
            }
        } else {
            updateJumpLabel(DEFAULT_MODE);
        }
    }

    /**
     * Stores the mode, shows the button and sets the matching text and start icon; every label
     * uses the same dark tint.
     */
    private void updateJumpLabel(int type) {
        if (jumpButton == null) {
            return;
        }
        jumpMode = type;
        jumpButton.setVisibility(View.VISIBLE);
        if (jumpMode == TOP_MODE) {
            jumpButton.setText("去顶部");
            jumpButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_book_arrow_up_black, 0, 0, 0);
        } else if (jumpMode == END_MODE) {
            jumpButton.setText("去底部");
            jumpButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_book_arrow_down_black, 0, 0, 0);
        } else {
            jumpButton.setText("去当前");
            jumpButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_book_catalog_current, 0, 0, 0);
        }
        jumpButton.setCompoundDrawableTintList(ColorStateList.valueOf(0xFF222222));
        jumpButton.setTextColor(0xFF222222);
    }

    /**
     * Scrolls by the current mode, then relabels to the next mode in the cycle TOP, DEFAULT, END
     * and back. The current row is placed 80 px below the top. jumping stays true so onScrolled
     * keeps this label until the user drags. When there is no valid current row nothing scrolls,
     * yet the label still advances.
     */
    private void jumpToTarget() {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        int mode = jumpMode == UNSET_MODE ? DEFAULT_MODE : jumpMode;
        if (mode == TOP_MODE) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        } else if (mode == END_MODE && !entries.isEmpty()) {
            layoutManager.scrollToPositionWithOffset(entries.size() - 1, 0);
        } else if (currentIndex >= 0 && currentIndex < entries.size()) {
            layoutManager.scrollToPositionWithOffset(currentIndex, 80);
        }
        jumping = true;
        updateJumpLabel(nextJumpMode(mode));
    }

    /**
     * Cycle order: TOP goes to DEFAULT, DEFAULT to END, and anything else, including END, to TOP.
     */
    private static int nextJumpMode(int mode) {
        if (mode == TOP_MODE) {
            return DEFAULT_MODE;
        }
        if (mode == DEFAULT_MODE) {
            return END_MODE;
        }
        return TOP_MODE;
    }

    /**
     * A book with a cover loads it directly. Otherwise a usable id is resolved and the getBookById
     * cloud function is called. A returned book is stored on the record; if it has a catalog the
     * cache key is cleared and the rows are rebuilt, so catalog rows replace fallback ones. The
     * cover load is posted to the view.
     */
    private void loadBookCover(ImageView coverView, ReadProgress record, Book book) {
        if (coverView == null) {
            return;
        }
        String cover = book == null ? "" : book.getCover();
        if (!TextUtils.isEmpty(cover)) {
            loadCover(coverView, cover);
            return;
        }
        String bookId = resolveBookId(record, book);
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Map<String, Object> bookParams = new HashMap<>();
        bookParams.put("id", bookId);
        CloudApi.callFunction("getBookById", bookParams,
                new FunctionCallback<Book>() {
                    @Override
                    public void done(Book data, LCException e) {
                        if (data == null || !isAdded() || coverView.getContext() == null) {
                            return;
                        }
                        if (record != null) {
                            record.setBook(data);
                            if (data.getCatalog() != null && !data.getCatalog().isEmpty()) {
                                // Clearing the key makes the cache check in loadToc miss even
                                // though the book key is unchanged.
                                cachedBookKey = null;
                                loadToc();
                            }
                        }
                        String url = data.getCover();
                        if (!TextUtils.isEmpty(url)) {
                            coverView.post(() -> loadCover(coverView, url));
                        }
                    }
                });
    }

    /**
     * Prefers the book's object id. A record id that is a path or names a text or EPUB file is not
     * used: "/sdcard/a.epub" gives "", while "abc123" is returned as is.
     */
    private static String resolveBookId(ReadProgress record, Book book) {
        if (book != null && !TextUtils.isEmpty(book.getObjectId())) {
            return book.getObjectId();
        }
        // bookId 可能是路径或文本 id；只有像 Book 对象 id 时才用于接口查询。
        if (record != null && !TextUtils.isEmpty(record.bookId)) {
            String bookId = record.bookId;
            if (!bookId.startsWith("/")
                    && !bookId.contains(".txt")
                    && !bookId.contains(".epub")) {
                return bookId;
            }
        }
        return "";
    }

    /**
     * Requests a copy resized to 200 before loading.
     */
    private static void loadCover(ImageView imageView, String source) {
        if (imageView == null || TextUtils.isEmpty(source)) {
            return;
        }
        ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(source, 200), imageView);
    }

    /**
     * Three paths. Playlist mode without a record builds rows synchronously. A cache hit for a
     * non-empty key is applied synchronously. Otherwise a new request number is taken and the rows
     * are built on a named background thread.
     */
    private void loadToc() {
        if (SpeechPlayer.getInstance().isPlaylistMode() && getCurrentRecord() == null) {
            noBook = true;
            setEntries(buildCatalogFromBooks());
            return;
        }
        noBook = false;
        ReadProgress record = getCurrentRecord();
        String bookKey = bookKeyOf(record);
        // An empty key never hits the cache, so a record without any id is always rebuilt.
        if (!TextUtils.isEmpty(bookKey) && bookKey.equals(cachedBookKey) && cachedEntries != null) {
            setEntries(cachedEntries);
            return;
        }
        int request = ++requestSeq;
        new Thread(() -> loadTocInBackground(record, request, bookKey), "book-tts-toc")
                .start();
    }

    /**
     * Runs off the main thread; any failure while collecting yields an empty list. The result is
     * posted to the UI thread and applied only if the fragment is still added and the request is
     * the latest; then the cache and the visible rows are both replaced.
     */
    private void loadTocInBackground(ReadProgress record, int request, String bookKey) {
        List<TocEntry> loaded = new ArrayList<>();
        try {
            collectEntries(record, loaded);
        } catch (Throwable ignored) {
            loaded.clear();
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!isAdded() || request != requestSeq) {
                return;
            }
            cachedBookKey = bookKey;
            cachedEntries = new ArrayList<>(loaded);
            setEntries(loaded);
        });
    }

    /**
     * If the catalog step throws, its partial rows are cleared so they never mix with publication
     * rows. The last fallback is a single row for the current work, numbered chapter 0.
     */
    private void collectEntries(ReadProgress record, List<TocEntry> out) {
        // 优先使用书的目录，其次 EPUB 自带目录，最后退回当前作品。
        try {
            if (collectFromCatalog(record, out)) {
                return;
            }
        } catch (Throwable ignored) {
            out.clear();
        }
        try {
            if (collectFromPublication(record, out)) {
                return;
            }
        } catch (Throwable ignored) {
        }
        if (record != null && record.getWorks() != null) {
            Works works = record.getWorks();
            out.add(new TocEntry(cleanTitle(works.getTitle()), works.getObjectId(), "", false, 0, 0));
        }
    }

    /**
     * Catalog items may be BookCatalog, Map or LCObject; any other type leaves the name empty and
     * is skipped. A missing id falls back to ReaderBridge.extractFragment on the name. For the
     * items [author, A, B] the positions are 0, 1, 2 and the chapter numbers -1, 0, 1.
     */
    private boolean collectFromCatalog(ReadProgress record, List<TocEntry> out) {
        Book book = record == null ? null : record.getBook();
        List<?> catalog = book == null ? null : book.getCatalog();
        if (catalog == null || catalog.isEmpty()) {
            return false;
        }
        // 作者条目不计入章节序号
        int chapter = 0;
        for (Object item : catalog) {
            String name = "";
            String kind = "";
            String workId = "";
            if (item instanceof BookCatalog) {
                BookCatalog c = (BookCatalog) item;
                name = c.name;
                kind = c.kind;
                workId = c.id;
            } else if (item instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) item;
                name = getMapString(map, "name", "title");
                kind = getMapString(map, "kind");
                workId = getMapString(map, "id", "workId", "objectId", "work_id");
            } else if (item instanceof LCObject) {
                LCObject o = (LCObject) item;
                name = firstNonEmpty(o.getString("name"), o.getString("title"));
                kind = o.getString("kind");
                workId = firstNonEmpty(o.getString("id"), o.getString("workId"), o.getString("objectId"));
            }
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (TextUtils.isEmpty(workId)) {
                workId = ReaderBridge.extractFragment(name, null);
            }
            boolean author = "author".equalsIgnoreCase(kind);
            // out.size() before the add is the row's own index, so position equals its place in
            // the list.
            out.add(new TocEntry(cleanTitle(name), workId, "", author, out.size(), author ? -1 : chapter));
            if (!author) {
                chapter++;
            }
        }
        return !out.isEmpty();
    }

    /**
     * Skipped when no publication is open, or when the record names a book other than the
     * session's; an empty record id is accepted. Links come from the table of contents, depth
     * first, and only if that adds nothing, from the reading order. The return value reports
     * whether any row was added, even after an exception.
     */
    private boolean collectFromPublication(ReadProgress record, List<TocEntry> out) {
        try {
            Publication publication = ReadiumSession.INSTANCE.getPublication();
            if (publication == null
                    || (record != null
                    && !TextUtils.isEmpty(record.bookId)
                    && !record.bookId.equals(ReadiumSession.INSTANCE.getBookId()))) {
                return false;
            }
            // A one-element array serves as a counter that the recursive calls share and advance.
            int[] counter = new int[]{0};
            List<Link> toc = publication.getTableOfContents();
            if (toc != null && !toc.isEmpty()) {
                collectNestedLinks(toc, out, counter);
            }
            if (out.isEmpty()) {
                List<Link> spine = publication.getReadingOrder();
                if (spine != null) {
                    for (Link link : spine) {
                        addLinkEntry(link, out, counter);
                    }
                }
            }
        } catch (Throwable ignored) {
            return !out.isEmpty();
        }
        return !out.isEmpty();
    }

    /**
     * Pre-order walk: each parent is added before its children, so with Part 1 containing 1.1 and
     * 1.2, then Part 2, the numbers are 0, 1, 2, 3.
     */
    private void collectNestedLinks(List<Link> links, List<TocEntry> out, int[] counter) {
        if (links == null || links.isEmpty()) {
            return;
        }
        for (Link link : links) {
            addLinkEntry(link, out, counter);
            collectNestedLinks(link.getChildren(), out, counter);
        }
    }

    /**
     * Untitled links are skipped without advancing the counter. The normalized href goes into
     * summary, and the work id is extracted from the title.
     */
    private void addLinkEntry(Link link, List<TocEntry> out, int[] counter) {
        if (link == null) {
            return;
        }
        String title = link.getTitle();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        String href = linkHref(link);
        out.add(new TocEntry(cleanTitle(title), ReaderBridge.extractFragment(title, null),
                href, false, out.size(), counter[0]++));
    }

    /**
     * The reading record always comes from the player's current content, so it reflects whatever
     * is playing at the time of each call.
     */
    private ReadProgress getCurrentRecord() {
        SpeechContent current = SpeechPlayer.getInstance().getCurrentContent();
        return current == null ? null : current.getProgress();
    }

    /**
     * Both titles are cleaned first. An empty current title never matches, so two empty titles do
     * not count as equal.
     */
    private static boolean titlesMatch(String currentTitle, String candidateTitle) {
        String current = BookSearchService.cleanText(currentTitle);
        String candidate = BookSearchService.cleanText(candidateTitle);
        return !TextUtils.isEmpty(current) && current.equals(candidate);
    }

    /**
     * Titles fall back from the cleaned work title to the display line, then a numbered episode
     * label. position and chapterNumber are the playlist index i, so skipping null items keeps
     * indices aligned with the playlist: for [a, null, c] the rows get positions 0 and 2.
     */
    private List<TocEntry> buildCatalogFromBooks() {
        List<TocEntry> entries = new ArrayList<>();
        List<SpeechContent> books = SpeechPlayer.getInstance().getPlaylist();
        if (books == null) {
            return entries;
        }
        for (int i = 0; i < books.size(); i++) {
            SpeechContent book = books.get(i);
            if (book == null) {
                continue;
            }
            String title = book.getWorks() != null ? cleanTitle(book.getWorks().getTitle()) : "";
            if (TextUtils.isEmpty(title)) {
                title = book.getDisplayLine();
            }
            if (TextUtils.isEmpty(title)) {
                title = "第" + (i + 1) + "集";
            }
            entries.add(new TocEntry(title, book.getId(), "", false, i, i));
        }
        return entries;
    }

    /**
     * The book's object id wins, then the record's own id; with no record or no id the key is
     * empty and never cached.
     */
    private static String bookKeyOf(ReadProgress record) {
        if (record == null) {
            return "";
        }
        if (record.getBook() != null && !TextUtils.isEmpty(record.getBook().getObjectId())) {
            return record.getBook().getObjectId();
        }
        return TextUtils.isEmpty(record.bookId) ? "" : record.bookId;
    }

    /**
     * Must run on the main thread because it notifies the adapter. The order is: copy the rows,
     * find the current index, update the count, notify, clear jumping, then either scroll to the
     * current row or just refresh the jump button.
     */
    private void setEntries(List<TocEntry> loaded) {
        entries.clear();
        if (loaded != null) {
            entries.addAll(loaded);
        }
        currentIndex = findCurrentIndex();
        if (countView != null) {
            countView.setText("共 " + countChapters() + (noBook ? " 首" : " 章"));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        jumping = false;
        if (recyclerView != null && currentIndex >= 0) {
            final int index = currentIndex;
            // Posted so the scroll runs after the new rows are laid out; scrollToIndex then
            // refreshes the jump button.
            recyclerView.post(() -> scrollToIndex(index));
        } else {
            updateJumpButton();
        }
    }

    /**
     * Author rows do nothing. In playlist mode a row in range is played by index and the sheet
     * closes either way. A row that is already playing just closes the sheet; any other row loads
     * its text in the background.
     */
    private void clickEntry(TocEntry entry) {
        if (entry.isAuthor) {
            return;
        }
        if (noBook) {
            if (entry.position >= 0
                    && entry.position < SpeechPlayer.getInstance().getPlaylist().size()) {
                SpeechPlayer.getInstance().playAt(entry.position);
            }
            dismiss();
            return;
        }
        if (isCurrentEntry(entry)) {
            dismiss();
            return;
        }
        loadChapterInBackground(entry);
    }

    /**
     * Matches by work id, then by cleaned title, then by chapter number; author rows carry -1 and
     * so never match by chapter.
     */
    private boolean isCurrentEntry(TocEntry entry) {
        ReadProgress record = getCurrentRecord();
        if (record == null) {
            return false;
        }
        Works works = record.getWorks();
        if (works != null) {
            if (!TextUtils.isEmpty(entry.workId) && entry.workId.equals(works.getObjectId())) {
                return true;
            }
            if (titlesMatch(entry.title, cleanTitle(works.getTitle()))) {
                return true;
            }
        }
        return entry.chapterNumber >= 0 && entry.chapterNumber == record.chapter;
    }

    /**
     * The record, book and book id are read on the main thread before the thread starts. The
     * chapter index passed on is chapterNumber, or position for rows with -1. On the UI thread,
     * text goes to onContentLoaded; empty text with a work id goes to the cloud fetch; otherwise a
     * message says the chapter cannot be read.
     */
    private void loadChapterInBackground(TocEntry entry) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ReadProgress record = getCurrentRecord();
        Book book = record == null ? null : record.getBook();
        String bookId = record == null ? "" : record.bookId;
        new Thread(() -> {
            String content = BookSearchService.findChapterContent(
                    book, entry.title, entry.chapterNumber >= 0 ? entry.chapterNumber : entry.position);
            if (TextUtils.isEmpty(content)) {
                // 没有找到正文时，从当前 EPUB 文件里按路径/索引/标题查找。
                content = readChapterText(entry, bookId);
            }
            String finalContent = content;
            activity.runOnUiThread(() -> {
                if (activity.isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(finalContent)) {
                    onContentLoaded(entry, finalContent);
                } else if (!TextUtils.isEmpty(entry.workId)) {
                    fetchWorkForEntry(entry);
                } else {
                    ToastUtils.showMessage("暂无法朗读该章");
                }
            });
        }, "book-tts-chapter").start();
    }

    /**
     * Builds a work from the row's cleaned title and the loaded text; the row's work id becomes
     * its object id when present.
     */
    private void onContentLoaded(TocEntry entry, String content) {
        Works works = new Works();
        works.setTitle(ParsedWorks.extractTitle(entry.title));
        works.setContent(content);
        if (!TextUtils.isEmpty(entry.workId)) {
            works.setObjectId(entry.workId);
        }
        openChapter(entry, content, works);
    }

    /**
     * Calls the getWorkById cloud function; any result without content, including an error, shows
     * the same message as a missing chapter. The result is handled on the UI thread.
     */
    private void fetchWorkForEntry(TocEntry entry) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", entry.workId);
        CloudApi.callFunction("getWorkById", params,
                new FunctionCallback<Works>() {
                    @Override
                    public void done(Works data, LCException e) {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            if (data != null && !TextUtils.isEmpty(data.getContent())) {
                                onWorkLoaded(entry, data);
                            } else {
                                ToastUtils.showMessage("暂无法朗读该章");
                            }
                        });
                    }
                });
    }

    /**
     * The raw text is the title line, a newline, then the content: title "A" and content "B" give
     * "A\nB", and a null title gives "\nB".
     */
    private void onWorkLoaded(TocEntry entry, Works data) {
        String raw = (data.getTitle() == null ? "" : data.getTitle()) + "\n" + data.getContent();
        openChapter(entry, raw, data);
    }

    /**
     * Fills missing work fields from the raw text, then builds a new record that copies the
     * current one and sets the chosen chapter index. Without an object id, one is derived by
     * QuoteParser.resolveId from the row and book. The raw text is passed to setAuthor, the record
     * is wrapped in a new SpeechContent, refreshed, played, and the sheet closes; this must run on
     * the main thread.
     */
    private void openChapter(TocEntry entry, String raw, Works parsed) {
        ParsedWorks.fillMissingFields(parsed, raw);
        ReadProgress current = getCurrentRecord();
        ReadProgress record = new ReadProgress();
        record.mergeFrom(current);
        record.chapter = entry.chapterNumber >= 0 ? entry.chapterNumber : entry.position;
        if (TextUtils.isEmpty(parsed.getObjectId())) {
            parsed.setObjectId(QuoteParser.resolveId(
                    entry.workId,
                    record.bookId,
                    entry.chapterNumber,
                    entry.position));
        }
        record.setWorks(parsed);
        record.setAuthor(raw);
        SpeechContent content = new SpeechContent();
        content.setProgress(record);
        QuoteParser.refreshEntry(content);
        SpeechPlayer.getInstance().play(content);
        dismiss();
    }

    /**
     * Builds the list with a fixed-size layout, a 16-view cache and a colored divider. The scroll
     * listener clears jumping when the user starts dragging and, otherwise, refreshes the jump
     * button on every scroll.
     */
    private void setupRecycler(View root) {
        recyclerView = root.findViewById(R.id.tocRecyclerView);
        if (recyclerView == null) {
            return;
        }
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(16);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TocAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setClipToPadding(false);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), ScreenUtils.dpToPx(getContext(), 20f), 1).setColor(0xFF3A3A3C));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    jumping = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!jumping) {
                    updateJumpButton();
                }
            }
        });
    }

    /**
     * Places the row 80 px below the top; the jump button is refreshed even when the index is out
     * of range.
     */
    private void scrollToIndex(int index) {
        if (layoutManager != null && index >= 0 && index < entries.size()) {
            layoutManager.scrollToPositionWithOffset(index, 80);
        }
        updateJumpButton();
    }

    /**
     * Playlist mode uses the player's current index when in range, then a row whose work id equals
     * the content id, else -1. Book mode skips author rows and returns at once on an exact work
     * id. Otherwise the last row matching by title or chapter number wins: for record chapter 2
     * and rows [author, c0, c1, c2] numbered -1, 0, 1, 2, the result is 3.
     */
    private int findCurrentIndex() {
        if (noBook) {
            int saved = SpeechPlayer.getInstance().getCurrentIndex();
            if (saved >= 0 && saved < entries.size()) {
                return saved;
            }
            SpeechContent current = SpeechPlayer.getInstance().getCurrentContent();
            String currentId = current == null ? "" : current.getId();
            if (!TextUtils.isEmpty(currentId)) {
                for (int i = 0; i < entries.size(); i++) {
                    if (currentId.equals(entries.get(i).workId)) {
                        return i;
                    }
                }
            }
            return -1;
        }
        ReadProgress record = getCurrentRecord();
        Works works = record == null ? null : record.getWorks();
        String workId = works == null ? null : works.getObjectId();
        String title = works == null ? null : works.getTitle();
        int chapter = record == null ? -1 : record.chapter;
        int best = -1;
        for (int i = 0; i < entries.size(); i++) {
            TocEntry entry = entries.get(i);
            if (entry.isAuthor) {
                continue;
            }
            if (!TextUtils.isEmpty(workId) && workId.equals(entry.workId)) {
                return i;
            }
            // 目录标题和当前 works 标题不完全一致时，用清洗后的标题做次优匹配。
            if (titlesMatch(title, entry.title)) {
                best = i;
            }
            if (chapter >= 0 && entry.chapterNumber == chapter) {
                best = i;
            }
        }
        if (best >= 0) {
            return best;
        }
        // Reached only when nothing matched; record.chapter is then tried as a plain list index if
        // that row is not an author row.
        return chapter >= 0 && chapter < entries.size() && !entries.get(chapter).isAuthor
                ? chapter : best;
    }

    /**
     * Author rows are not chapters, so they are left out of the header count.
     */
    private int countChapters() {
        int count = 0;
        for (TocEntry entry : entries) {
            if (!entry.isAuthor) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns an empty string when no EPUB file is found, no entry matches, or the zip cannot be
     * read; the zip is closed by try-with-resources.
     */
    private String readChapterText(TocEntry entry, String bookId) {
        File file = findEpubFile(bookId);
        if (file == null) {
            return "";
        }
        // 依次按 href、HTML 文件顺序和标题在 EPUB 内定位目标章节。
        String target = normalizeHref(entry.summary);
        try (ZipFile zipFile = new ZipFile(file)) {
            ZipEntry ze = findEntryByPath(zipFile, target);
            // Author rows carry -1 and skip the index lookup, going straight to the title search.
            if (ze == null && entry.chapterNumber >= 0) {
                ze = findEntryByIndex(zipFile, entry.chapterNumber);
            }
            if (ze == null && !TextUtils.isEmpty(entry.title)) {
                ze = findEntryByTitle(zipFile, entry.title);
            }
            if (ze == null) {
                return "";
            }
            return stripHtml(readEntryText(zipFile, ze));
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The EPUB the session has open wins when it belongs to bookId or bookId is empty. Otherwise
     * <epubDir>/<bookId>.epub is tried.
     */
    private static File findEpubFile(String bookId) {
        String path = ReadiumSession.INSTANCE.getFilePath();
        if (!TextUtils.isEmpty(path)
                && (TextUtils.isEmpty(bookId) || bookId.equals(ReadiumSession.INSTANCE.getBookId()))) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        if (!TextUtils.isEmpty(bookId)) {
            // The fallback file is named after the book id inside the reader's EPUB directory and
            // must already exist.
            File file = new File(ReaderUtils.getEpubDir(), bookId + ".epub");
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Any throwable while building the URL yields an empty href.
     */
    private static String linkHref(Link link) {
        if (link == null) {
            return "";
        }
        try {
            return normalizeHref(link.url().toString());
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Accepts any object by its string form; null, blank or the literal "null" give an empty
     * string. For "Link(href=\"/Text/ch1.xhtml#p3\")" the text after href= has its quotes and
     * brackets turned into spaces and is trimmed, the fragment is cut and the leading slash
     * dropped, giving "Text/ch1.xhtml".
     */
    private static String normalizeHref(Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value).trim();
        if (TextUtils.isEmpty(text) || "null".equals(text)) {
            return "";
        }
        int href = text.indexOf("href=");
        if (href >= 0) {
            // Quotes, closing parentheses and closing brackets become spaces, and only the first
            // token is kept, so trailing markup after the path is dropped.
            text = text.substring(href + 5).replaceAll("[\"')\\]]", " ").trim();
            int end = text.indexOf(' ');
            if (end > 0) {
                text = text.substring(0, end);
            }
        }
        // Query and fragment are removed because zip entry names contain neither.
        int query = text.indexOf('?');
        if (query >= 0) text = text.substring(0, query);
        int fragment = text.indexOf('#');
        if (fragment >= 0) text = text.substring(0, fragment);
        return text.startsWith("/") ? text.substring(1) : text;
    }

    /**
     * An exact entry lookup comes first. The scan then accepts, in zip order, the first entry that
     * equals the target, ends with "/" plus the target, is a suffix of the target, or shares its
     * base name. For target "Text/ch1.xhtml", an entry "OEBPS/Text/ch1.xhtml" matches the second
     * test.
     */
    private static ZipEntry findEntryByPath(ZipFile zipFile, String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        String name = target;
        int slash = name.lastIndexOf('/');
        String file = slash >= 0 ? name.substring(slash + 1) : name;
        // 同时尝试完整相对路径、zip 内置路径和仅 basename，兼容不同 OPF/目录结构。
        ZipEntry direct = zipFile.getEntry(target);
        if (direct != null) {
            return direct;
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String entryName = entry.getName();
            if (entryName.equals(target)
                    || entryName.endsWith("/" + target)
                    || target.endsWith(entryName)
                    || (!TextUtils.isEmpty(file) && entryName.endsWith("/" + file))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The index counts chapter HTML entries in zip listing order, not spine order.
     */
    private static ZipEntry findEntryByIndex(ZipFile zipFile, int index) {
        // An index past the number of chapter files gives null, and the caller moves on to the
        // title search.
        List<ZipEntry> entries = listHtmlEntries(zipFile);
        if (index >= 0 && index < entries.size()) {
            return entries.get(index);
        }
        return null;
    }

    /**
     * Reads and decodes each chapter file in turn, keeps the first 80 characters of its plain
     * text, cleans it, and returns the first file whose text contains the cleaned title or is
     * contained in it. An empty cleaned title returns null without reading anything.
     */
    private static ZipEntry findEntryByTitle(ZipFile zipFile, String title) {
        String key = BookSearchService.cleanText(title);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (ZipEntry entry : listHtmlEntries(zipFile)) {
            String text = stripHtml(readEntryText(zipFile, entry));
            if (text.length() > 80) {
                text = text.substring(0, 80);
            }
            String cleaned = BookSearchService.cleanText(text);
            if (!TextUtils.isEmpty(cleaned) && (cleaned.contains(key) || key.contains(cleaned))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The extension check ignores case and skips directories. Cover, navigation and TOC files are
     * no chapters and are left out.
     */
    private static List<ZipEntry> listHtmlEntries(ZipFile zipFile) {
        // The lowercased name is used only for the tests; the original entry is what gets
        // returned.
        List<ZipEntry> out = new ArrayList<>();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName().toLowerCase();
            if (!entry.isDirectory() && (name.endsWith(".xhtml")
                    || name.endsWith(".html")
                    || name.endsWith(".htm"))
                    && !name.contains("/nav.") && !name.endsWith("nav.xhtml") && !name.endsWith("nav.html")
                    && !name.contains("toc.xhtml") && !name.contains("toc.html") && !name.contains("cover")) {
                out.add(entry);
            }
        }
        return out;
    }

    /**
     * Reads the whole entry into memory in 4 KB chunks and decodes it as UTF-8; any error gives an
     * empty string.
     */
    private static String readEntryText(ZipFile zipFile, ZipEntry entry) {
        try {
            try (InputStream in = zipFile.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The (?is) flags make the patterns case-insensitive and let . cross line breaks; the \1
     * back-reference requires the closing tag to match the opening one. Empty or null input gives
     * an empty string.
     */
    private static String stripHtml(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // Script and style blocks go first so their bodies do not leak in as text. &amp; is
        // decoded after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and not "<".
        return input.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?is)<[^>]+>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .trim();
    }

    /**
     * Used both for displayed titles and for titles compared in matching, so both sides are
     * cleaned the same way.
     */
    private static String cleanTitle(String title) {
        return ParsedWorks.extractTitle(title);
    }

    /**
     * A Number is truncated to int, any other value is parsed from its string form, and a missing
     * or unparsable value gives 0.
     */
    private static int getMapInt(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * Keys are tried in order; the first value that is non-empty after trimming and not the
     * literal "null" wins. For {"name": " ", "title": "X"} the result is "X".
     */
    private static String getMapString(Map<?, ?> map, String... keys) {
        for (String key : keys) {
            Object value = map.get(key);
            if (value != null) {
                String text = String.valueOf(value).trim();
                if (!TextUtils.isEmpty(text) && !"null".equals(text)) {
                    return text;
                }
            }
        }
        return "";
    }

    /**
     * A null array gives an empty string; otherwise the first value that is non-empty and not the
     * literal "null" is returned trimmed.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                return value.trim();
            }
        }
        return "";
    }
}
