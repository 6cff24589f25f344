/*
 * Bottom-anchored chooser dialog that lists string menu items either as a single column or as a
 * three-column grid. Builder creates the MenuDialog, inflates the panel and picks the layout
 * manager from the static type. showItem then builds a MenuAdapter, copies that type into it, sets
 * the title row and shows the dialog. Each item tap is forwarded to an
 * AdapterView.OnItemClickListener with a null parent and the position as both position and id.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class MenuDialog extends Dialog {
    private final int LINER = 0;
    private final int GRID = 1;

    private Context context;
    /**
     * Always selects the list layout (0).
     */
    protected MenuDialog(Context context) {
        super(context, R.style.AlertChooser);
        this.context = context;
        type = LINER;
    }

    /**
     * Static, so the most recent constructor sets it for every MenuDialog. Builder.init copies it
     * right after construction for its own list and adapter. Any value other than 0 gives the grid layout.
     */
    private static int type;

    protected MenuDialog(Context context, int type) {
        super(context, R.style.AlertChooser);
        this.context = context;
        // Writes the static field through this; any nonzero value later yields the grid.
        this.type = type;
    }

    /**
     * Stretches the window to the screen width minus twice the margin and pins it to the bottom
     * edge with no vertical offset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int marginBorder = Utils.dip2px(context, 0);
        lp.width = Utils.getScreenWidth(context) - marginBorder * 2;
        lp.gravity = Gravity.BOTTOM;

        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Adapter over the menu strings; its type must be set before the RecyclerView creates holders,
     * since each MyViewHolder reads it in its constructor.
     */
    static class MenuAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<String> menus;
        private int type;

        public MenuAdapter(Context context, List<String> menus) {
            this.context = context;
            this.menus = menus;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTyp) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.popupwindow_layout_item,null));
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.bindData(position);
        }
        @Override
        public int getItemCount() {
            return menus.size();
        }
        /**
         * Read at click time inside bindData's listener, so it may be set after setAdapter as long
         * as it is set before a tap.
         */
        AdapterView.OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItem){
            onItemClickListener = onItem;
        }
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private LinearLayout menu_root;
            public MyViewHolder(View itemView) {
                super(itemView);
                menu_root = itemView.findViewById(R.id.menu_root);
                textView = itemView.findViewById(R.id.tv_menu);
                // 0: list layout
                if (type == 0) {
                    // List rows span the full screen width with left-aligned text and 15dp padding
                    // on the left, top and bottom.
                    textView.getLayoutParams().width = Utils.getScreenWidth(context);
                    textView.setGravity(Gravity.LEFT);
                    textView.setPadding(Utils.dip2px(context,15), Utils.dip2px(context,15), 0, Utils.dip2px(context,15));
                } else {
                    // Grid cells center their text with 18dp vertical padding and no horizontal
                    // padding.
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0, Utils.dip2px(context,18), 0, Utils.dip2px(context,18));
                }

            }
            public void bindData(final int position) {
                textView.setText(menus.get(position));
                menu_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The parent argument is null and the id equals the position, so listeners
                        // can rely only on the position or the view.
                        onItemClickListener.onItemClick(null,view,position,position);
                    }
                });
            }
        }
    }

    /**
     * Wraps one MenuDialog created in its constructor; the setters only store values, and showItem
     * applies them.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        private MenuDialog chooser;
        private View iPanel;
        private TextView iTitle;
        private RecyclerView menuList;
        private LinearLayout titleLine;
        private MenuAdapter adapter;
        private int type;


        public Builder(Context context) {
            chooser = new MenuDialog(context);
            this.context = context;
            // Must follow the MenuDialog construction, because init copies the static type that
            // the constructor just stored.
            init();
        }

        public Builder(Context context, int theme) {
            // The second argument is passed on as the layout type.
            chooser = new MenuDialog(context, theme);
            this.context = context;
            init();
        }

        private void init() {
            type = MenuDialog.type;
            iPanel = LayoutInflater.from(context).inflate(R.layout.menu_dialog, null);
            titleLine = iPanel.findViewById(R.id.titleLine);
            iTitle = iPanel.findViewById(R.id.title);
            menuList = iPanel.findViewById(R.id.menuList);

            // 0: list layout
            if (type == 0) {
                menuList.setLayoutManager(new LinearLayoutManager(context));
            } else {
                menuList.addItemDecoration(new GridDividerDecoration(context, 1));
                // Grid mode adds GridDividerDecoration and lays items out three per row.
                menuList.setLayoutManager(new GridLayoutManager(context, 3));
            }
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            // The string is resolved from resources at once rather than when the dialog is shown.
            this.title = context.getResources().getString(titleRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public void dismiss() {
            chooser.dismiss();
        }

        /**
         * Creates a fresh adapter on each call and applies the stored title and cancel flags just
         * before showing.
         */
        public void showItem(List<String> menus,AdapterView.OnItemClickListener onItemClickListener) {
            adapter = new MenuAdapter(context,menus);
            // Must come before setAdapter so that holders created during layout see the chosen
            // mode.
            adapter.type = type;
            menuList.setAdapter(adapter);
            adapter.setOnItemClickListener(onItemClickListener);
            // A null title hides the whole title row; an empty string still shows it.
            if (title != null) {
                titleLine.setVisibility(View.VISIBLE);
                iTitle.setText(title);
            } else {
                titleLine.setVisibility(View.GONE);
            }
            chooser.setCancelable(cancelable);
            chooser.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // The panel inflated in init becomes the dialog's content only here, so the dialog has
            // no content until showItem runs.
            chooser.setContentView(iPanel);
            chooser.show();
        }
    }
}
