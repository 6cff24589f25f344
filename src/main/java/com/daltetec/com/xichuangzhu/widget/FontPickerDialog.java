/*
 * Shows a bottom sheet for choosing fonts, with a horizontal strip of tag chips above a list of
 * font rows. FontPickerBuilder owns the dialog and inflates its content once in the constructor.
 * It wires both adapters in show(), so the cancel settings must be set before show(). The selected
 * tag is kept in the static FontManager.selectedTagIndex and the tags in FontManager.fontTags, and
 * both are shared with other code. A chip click updates that index and calls back into the
 * builder, which refills the font list in place and scrolls it to the top.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class FontPickerDialog extends BottomSheetDialog {
    private Context context;
    private OnSelectListener listener;

    /**
     * The context is kept because onCreate sizes the window from the screen metrics.
     */
    protected FontPickerDialog(Context context) {
        super(context,R.style.BottomSheetDialog);
        this.context = context;
    }

    protected FontPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Pins the window to the bottom, as wide as the screen minus the margin on each side and three
     * fifths of the screen tall; for example, a 2400 px tall screen gives a 1440 px sheet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int margin = CommonUtils2.dpToPx(context, 0.0F);
        lp.width = CommonUtils2.getScreenWidth(context) - margin * 2;
        lp.gravity = Gravity.BOTTOM;
        lp.height = CommonUtils2.getScreenHeight(context) * 3 / 5;
        lp.y = 0;
        window.setAttributes(lp);
    }

   /**
    * One builder drives the single dialog made in its constructor, and dismiss() closes that same
    * instance.
    */
   public static class FontPickerBuilder {
        private Context context;
        private FontPickerDialog dialog ;
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;
        private View contentView;
        /**
         * Passed to each row's Font.isChecked call; it is false unless the two-argument
         * constructor sets it.
         */
        private boolean multiSelect = false;
        private ListView fontListView;
       private RecyclerView categoryRecycler;
       private List<String> categoryNames;
       private CategoryAdapter categoryAdapter;
        private BaseAdapter fontAdapter;
        /**
         * The same list object the row adapter reads, so refilling it in place shows the new rows
         * after notifyDataSetChanged.
         */
        private List<Font> fonts;


        public FontPickerBuilder(Context context){
            this.dialog  =   new FontPickerDialog(context);
            this.context = context;
            initViews();
        }
        public FontPickerBuilder(Context context, boolean multiSelect){
            this.dialog  =   new FontPickerDialog(context);
            this.multiSelect = multiSelect;
            this.context = context;
            initViews();
        }
        /**
         * Seeds the shared tag list when it is null or empty. The first tag is always added, and
         * the second only when a cloud user is signed in, giving one or two chips. A non-empty
         * list that was set elsewhere is used as it is.
         */
        private void initViews() {
          categoryNames =  FontManager.fontTags;
          if(categoryNames == null || categoryNames.size() == 0) {
              FontManager.fontTags = new ArrayList<>();
              FontManager.fontTags.add("全部");
              if (LCUser.getCurrentUser() != null) {
                  FontManager.fontTags.add("我的");

              }
              categoryNames =  FontManager.fontTags;
          }
            // Inflated with no parent because the view is handed to the dialog through
            // setContentView in show().
            contentView = LayoutInflater.from(context).inflate(R.layout.font_picker_layout,null);
            categoryRecycler = contentView.findViewById(R.id.categoryRecycler);
            fontListView = contentView.findViewById(R.id.fontListView);

        }

        public void dismiss(){
            this.dialog.dismiss();
        }


        public FontPickerBuilder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public FontPickerBuilder setCancelOnTouchOutside(boolean cancelable){
            this.cancelOnTouchOutside = cancelable;
            return this;
        }

        /**
         * Keeps the caller's list by reference. The caller's listener receives row positions into
         * that list, and a chip click may clear and refill the list.
         */
        public void show(List<Font> fonts,AdapterView.OnItemClickListener listener){
            this.fonts = fonts;
            // The callback reads fontAdapter, which is assigned further down; this works because
            // it only runs on a later chip click.
            categoryAdapter = new CategoryAdapter(context, categoryNames, new OnSelectListener() {
                @Override
                public void onSelect() {
                    try{
                        // Clears and refills instead of reassigning, because the row adapter holds
                        // this same list object.
                        FontPickerBuilder.this.fonts.clear();
                        FontPickerBuilder.this.fonts.addAll( FontManager.getInstance().buildFontList());
                        fontAdapter.notifyDataSetChanged();
                        fontListView.smoothScrollToPosition(0);
                    }catch (Exception e){
                        
                    }
                   
                }
            });
            categoryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
            categoryRecycler.setAdapter(categoryAdapter);
            // With a selected index above 2, for example 5, the strip scrolls to position 3, which
            // puts two chips ahead of the selected one. Indices 0 to 2 need no scroll.
            int selected = FontManager.selectedTagIndex;
            if(selected > 2){
                categoryRecycler.scrollToPosition(selected - 2);
            }
            fontAdapter = new FontListAdapter(context, fonts,multiSelect);
            fontListView.setAdapter(fontAdapter);
            fontListView.setOnItemClickListener(listener);

            // The cancel settings are applied only here, so the setters have no effect once show()
            // has run.
            this.dialog.setCancelable(cancelable);
            this.dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            this.dialog.setContentView(contentView);
            this.dialog.show();

        }

    }
    private static Drawable tintDrawable(Drawable drawable, int color) {
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }



    /**
     * Row adapter over the shared font list; the row position doubles as the item id.
     */
    static class FontListAdapter extends BaseAdapter{

        private Context context;
        private List<Font> fonts;
        private boolean multiSelect;

        public FontListAdapter(Context context, List<Font> fonts, boolean multiSelect) {
            this.context = context;
            this.fonts = fonts;
            this.multiSelect = multiSelect;
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int i) {
            return fonts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is given. It sets every toggled view on each bind,
         * because a recycled row keeps the visibility of the font it showed last. A bought font
         * shows the downloaded label instead of the buy area. A checked font shows the check mark
         * and never the download icon, and an unchecked one shows the download icon only when the
         * font is not loaded.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.font_picker_item, null);
            }
            TextView fontName = view.findViewById(R.id.fontName);
            ImageView fontImage = view.findViewById(R.id.fontImage);
            TextView vipTag = view.findViewById(R.id.vipTag);
            TextView checkedIcon = view.findViewById(R.id.checkedIcon);
            ImageView downloadIcon = view.findViewById(R.id.downloadIcon);
            LinearLayout buyLayout = view.findViewById(R.id.buyLayout);
            TextView fontPrice = view.findViewById(R.id.fontPrice);
            TextView downloaded = view.findViewById(R.id.downloaded);
            RelativeLayout payLayout = view.findViewById(R.id.payLayout);

            Font font = fonts.get(i);
            if(font == null) return view;

            fontPrice.setText(font.getPrice() + "");
            fontName.setText(font.getName());
            ImageLoadUtils.loadImage(CommonUtils2.resizeImageUrl(font.getImage(), 1080),fontImage);
            vipTag.setVisibility(font.isVip() ? View.VISIBLE : View.GONE);
            payLayout.setVisibility(font.isPay() ? View.VISIBLE : View.GONE);
            buyLayout.setVisibility(font.isBought() ? View.GONE : View.VISIBLE);
            downloaded.setVisibility(font.isBought() ? View.VISIBLE : View.GONE);
            if(font.isChecked(context,multiSelect)){
                checkedIcon.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            }else{
                checkedIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(font.isLoad() ? View.GONE : View.VISIBLE);
            }
            
            return view;
        }
    }

    /**
     * Called after the selected tag index has changed; it takes no arguments, and the new index is
     * in FontManager.selectedTagIndex.
     */
    public interface  OnSelectListener{
        void onSelect();
    }

    /**
     * Adapter for the tag chips. It keeps no selection of its own and compares each position with
     * FontManager.selectedTagIndex when it binds.
     */
    static class CategoryAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<String> categories;
        private OnSelectListener selectListener;

        public CategoryAdapter(Context context, List<String> categories, OnSelectListener listener) {
            this.context = context;
            this.categories = categories;
            this.selectListener = listener;

        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            CategoryViewHolder holder2 = (CategoryViewHolder) holder;
            holder2.initData(i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent but not attached, so the RecyclerView supplies the
            // layout params. The holder casts the root to TextView, so the layout's root must be a
            // TextView.
            View root = LayoutInflater.from(context).inflate(R.layout.category_layout,viewGroup,false);
            CategoryViewHolder view = new CategoryViewHolder(root);

            return view;
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder{

            private TextView label;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                label = (TextView)itemView;
            }

            /**
             * Sets the text and the selected state on every bind because holders are recycled; the
             * click listener captures the position of this bind.
             */
            public void initData(int position){
                label.setText(categories.get(position));
                if(FontManager.selectedTagIndex == position){
                    label.setSelected(true);
                }else{
                    label.setSelected(false);
                }
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the chip that is already selected does nothing. Otherwise the
                        // index is stored first, then every chip is rebound so the old one loses
                        // its selected state, and then the listener refills the fonts. For
                        // example, moving from 0 to 1 deselects chip 0 and selects chip 1.
                        if(FontManager.selectedTagIndex != position) {
                            FontManager.selectedTagIndex = position;
                            notifyDataSetChanged();
                            if(selectListener != null){
                                selectListener.onSelect();
                            }
                        }


                    }
                });
            }
        }
    }
}
