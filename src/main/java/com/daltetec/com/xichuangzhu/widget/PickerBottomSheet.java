/*
 * Shows a bottom-sheet dialog that lists strings, either as a one-column list or as a three-column
 * grid, depending on a layout type chosen when it is built. The Builder inflates the list layout
 * and collects a title, cancel flags, a selected index and a year and month. Its showItems call
 * then builds a YearMonthAdapter from those values, attaches it, sets the content view and shows
 * the dialog. The adapter can draw a header above the first row, highlights the selected row, and
 * passes header and row taps to the caller's listeners. On each show the dialog restyles its
 * background and width and adds the system bar inset to the container's bottom padding.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

public class PickerBottomSheet extends BottomSheetDialog {
    private final int placeholder;

    private final Context context;
    /**
     * A value of 0 gives a linear list; any other value gives a three-column grid with centered
     * item text. The Builder and the adapter both read it.
     */
    private final int layoutType;
    /**
     * Boxed so that null can mean "not captured yet", which a real padding of 0 could not express.
     */
    private Integer containerBottomPadding;

    protected PickerBottomSheet(Context context) {
        this(context, 0);
    }

    protected PickerBottomSheet(Context context, int layoutType) {
        super(context, R.style.WidgetBottomSheetDialog);
        this.placeholder = 0;
        this.context = context;
        this.layoutType = layoutType;
        // Only a default: the Builder applies its own flag in showItems just before showing.
        setCanceledOnTouchOutside(true);

        // Runs on every show, after showItems has set the content view, so the background, width
        // and inset are applied again each time and R.id.container can be found.
        setOnShowListener(dialog -> onDialogShow(dialog));
    }

    private void onDialogShow(DialogInterface dialog) {
        BottomSheetUtils.setDefaultBackground(this);

        if (getWindow() != null) {
            ScreenUtils.setDialogWidth(context, this);
        }

        applyBottomInset();
    }

    // Keeps the container's original bottom padding plus the system bar inset.
    private void applyBottomInset() {
        View container = findViewById(R.id.container);
        if (container == null) {
            return;
        }
        // Captured on the first show, before any listener exists, so each inset pass adds the system bar height
        // to the layout's own padding instead of piling onto the padding set by an earlier pass.
        if (containerBottomPadding == null) {
            containerBottomPadding = container.getPaddingBottom();
        }
        int bottomPadding = containerBottomPadding;
        // Example: with 16px of layout padding and a 48px bar, every pass sets 64px; reading the
        // live padding instead would give 112px on the next pass.
        ViewCompat.setOnApplyWindowInsetsListener(container, (view, insets) -> {
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    bottomPadding + navInsets.bottom
            );
            return insets;
        });
        // Requests a dispatch now so the listener runs straight away rather than waiting for the
        // next inset change.
        ViewCompat.requestApplyInsets(container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public static class YearMonthAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<String> items;
        /**
         * -1 means that no row is highlighted.
         */
        private int selectedIndex;

        HeaderClickListener headerClickListener;
        AdapterView.OnItemClickListener   itemClickListener;
        private boolean showHeader = false;
        private final int layoutType;
        /**
         * When both year and month are 0, the header shows fixed text instead of a formatted year
         * and month.
         */
        private int year = 0;
        private int month = 0;
        public interface HeaderClickListener {
            void onHeaderClick(Object header);
        }

        public YearMonthAdapter(Context context, List<String> items, int selectedIndex) {
            this(context,items,selectedIndex,0);
        }
        public YearMonthAdapter(Context context, List<String> items, int selectedIndex,int layoutType) {
            this.context = context;
            this.items = items;
            this.selectedIndex = selectedIndex;
            this.layoutType = layoutType;
        }

        @Override
        public int getItemCount() {
            // The header lives inside the first row's layout and is not a row of its own, so the
            // count is just the number of strings.
            return items.size();
        }

        public void setYearMonth(int year,int month){
            this.year = year;
            this.month = month;

        }

        public void setHeaderClickListener(HeaderClickListener headerClickListener){
            this.headerClickListener = headerClickListener;
        }

        public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
        }
        public void setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            YearMonthViewHolder yearMonthViewHolder = (YearMonthViewHolder) holder;
            yearMonthViewHolder.bindData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row inflates the same layout, which holds both a header section and an item
            // section; viewType is ignored.
            return new YearMonthViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.zipow_item_recycler_dialog_list_item_year_month, parent, false));
        }

        class YearMonthViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout headerLayout;
            private LinearLayout itemLayout;
            private TextView headerText;
            private TextView itemText;

            public YearMonthViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item_layout);
                headerLayout = itemView.findViewById(R.id.ll_header_layout);
                itemText = itemView.findViewById(R.id.tv_item_text);
                headerText = itemView.findViewById(R.id.tv_header_text);
                // In grid mode (any nonzero layoutType) the item text is centered in its cell.
                if(layoutType!=0){
                    itemText.setGravity(Gravity.CENTER);
                }

            }

            public void bindData(int position) {
                // Only the first row can show the header, and only when showHeader is set; an
                // empty list therefore never shows a header.
                if (position == 0) {
                    headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
                    if(year==0 &&  month==0){
                        headerText.setText("所有时间");
                    } else{
                        // The month is zero-padded to two digits, so 3 becomes "03", and it
                        // follows the year and its suffix.
                        headerText.setText(year+"年" + String.format("%02d",month) + "月");
                    }
                    headerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(headerClickListener!=null){
                                // The header tap always passes an empty string as the header
                                // object.
                                headerClickListener.onHeaderClick("");
                            }
                        }
                    });
                } else {
                    // A recycled holder that was last bound at position 0 may still have its
                    // header visible, so every other position hides it.
                    headerLayout.setVisibility(View.GONE);
                }

                // Both branches set the color because recycled holders keep the color from their
                // previous binding.
                if (selectedIndex != -1&& position == selectedIndex) {
                    itemText.setTextColor(context.getResources().getColor(R.color.ink0));
                }else{
                    itemText.setTextColor(context.getResources().getColor(R.color.ink_primary));
                }
                itemText.setText(items.get(position));
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener!=null){
                            // The parent is passed as null and the position is used for both
                            // position and id, so listeners should use only those arguments.
                            itemClickListener.onItemClick(null, v, position, position);
                        }
                    }
                });

            }

        }
    }

    public static class Builder {
        private Context context;
        private PickerBottomSheet dialog;
        private CharSequence title;
        private boolean cancelable = true;

        private boolean canceledOnTouchOutside = true;

        private LinearLayout titleLayout;
        private TextView titleText;

        private View contentView;

        private YearMonthAdapter adapter;
        private RecyclerView recyclerView;

        /**
         * The default of -1 leaves every row in the normal color.
         */
        private int selectedIndex = -1;
        YearMonthAdapter.HeaderClickListener headerClickListener;

        private boolean showHeader = false;

        private int year=0;
        private int month=0;
        public Builder(Context context) {
            // Each constructor creates the dialog and inflates the views at once, so the layout
            // type is fixed from this point on.
            dialog = new PickerBottomSheet(context);
            this.context = context;
            initViews();
        }
        public Builder(Context context, int layoutType) {
            dialog = new PickerBottomSheet(context,  layoutType);
            this.context = context;
            initViews();
        }

        public Builder(Context context, int layoutType,int selectedIndex) {
            dialog = new PickerBottomSheet(context,  layoutType);
            this.context = context;
            this.selectedIndex = selectedIndex;
            initViews();
        }

        public Builder(Context context, int layoutType,int selectedIndex,int year,int month) {
            dialog = new PickerBottomSheet(context,  layoutType);
            this.context = context;
            this.selectedIndex = selectedIndex;
            this.year = year;
            this.month = month;
            initViews();
        }

        private void initViews() {
            // Inflated without a parent; showItems later hands it to the dialog as its content
            // view.
            contentView = LayoutInflater.from(context).inflate(R.layout.zipow_item_recycler_dialog_list, null);
            titleLayout = contentView.findViewById(R.id.ll_title_layout);
            titleText = contentView.findViewById(R.id.tv_title_text);
            recyclerView = contentView.findViewById(R.id.recycler_view);

            // The grid mode gets three columns plus a divider decoration; the list mode gets a
            // plain vertical list.
            if(dialog.layoutType==0){
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }else{

                recyclerView.addItemDecoration(new com.daltetec.com.xichuangzhu.widget.GridDividerDecoration(context, 1));
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            }
        }

        public void dismiss(){
            dialog.dismiss();
        }

        public Builder setCancelable(boolean value) {
            this.cancelable = value;
            return this;
        }

        /**
         * Like the other stored options, this flag only reaches the dialog inside showItems, so it
         * must be set before that call.
         */
        public Builder setCanceledOnTouchOutside(boolean value) {
            this.canceledOnTouchOutside = value;
            return this;
        }

        /**
         * The wrapper built in showItems reads this field when a tap happens, so setting it even
         * after showItems still takes effect.
         */
        public void setHeaderClickListener(YearMonthAdapter.HeaderClickListener headerClickListener){
            this.headerClickListener = headerClickListener;
        }

        public Builder setTitleRes(int resource) {
            this.title = context.getResources().getString(resource);
            return this;
        }

        public Builder setTitle(CharSequence value) {
            this.title = value;
            return this;
        }

        public interface BuilderHeaderClickListener {
             void onHeaderClick(Object header);
        }

        /**
         * The value is copied into the adapter only in showItems, so changing it afterwards does
         * not update a dialog that is already shown.
         */
        public void setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
        }

        /**
         * Each call builds a new adapter from the current builder state, replaces the previous
         * one, and shows the dialog again.
         */
        public void showItems(List<String> values, final AdapterView.OnItemClickListener listener) {
            adapter = new YearMonthAdapter(this.context, values,selectedIndex,dialog.layoutType);
            adapter.setYearMonth(year,month);
            adapter.setShowHeader(showHeader);
            // The adapter gets a forwarding wrapper rather than the builder's listener, so a null
            // or later-set listener is handled when the tap happens.
            adapter.setHeaderClickListener(new YearMonthAdapter.HeaderClickListener() {
                @Override
                public void onHeaderClick(Object header) {
                    if(headerClickListener!=null){
                        headerClickListener.onHeaderClick(header);
                    }
                }
            });
            recyclerView.setAdapter(adapter);

            // The adapter reads the item listener when a row is tapped, so setting it after
            // setAdapter still covers every row.
            adapter.setItemClickListener(listener);

            // A null title hides the whole title row, and a non-null title shows it.
            if (title != null) {
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            // These calls replace the constructor's default of canceling on an outside touch with
            // the builder's flags.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // The content is set before show so that onDialogShow can find R.id.container and
            // apply the inset.
            dialog.setContentView(contentView);

            dialog.show();
        }
    }
}
