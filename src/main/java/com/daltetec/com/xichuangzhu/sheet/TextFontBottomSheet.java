/*
 * Shows a bottom sheet with a row of font tags above a list of fonts. onCreateView seeds the
 * shared FontManager.fontTags when it is empty, finds the views, and calls showItem, which adds
 * one TextView per tag to ll_tags and binds a FontAdapter over menusData. Tapping a different tag
 * stores its index in FontManager.selectedTagIndex, refills menusData in place from
 * FontManager.buildFontList, refreshes the adapter and scrolls to the top. Taps on font rows go to
 * the AdapterView.OnItemClickListener given to the constructor. The tag list and the selected
 * index are static FontManager state, so every instance of the sheet shares them.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FontAdapter;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontPickerDialog;
import view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TextFontBottomSheet extends BaseFullBottomSheetFragment {

    private FontAdapter adapter;
    private boolean cancelable = true;              //是否可以通过返回键或者空白部分取消
    private boolean canceledOnTouchOutside = true;  //是否可以通过点击周围取消

    private int fontScope=0;
    private View iPanel;
    private Context context;
    private List<Font> menusData;
    private RecyclerView menuList;
    private LinearLayout ll_tags;
    List<TextView> tagViews = new ArrayList<>();
    private List<String> tagList;
    private TagFontAdatper tagAdapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The no-arg constructor leaves context null, so it is always taken from the hosting
        // activity here.
        context = getActivity();
        View view = inflater.inflate(R.layout.bottom_sheet_text_font, container, false);
        // The list is built only when null or empty; later sheets reuse it as is, so "我的" is
        // present only if a user was logged in when the list was first built.
        if (FontManager.fontTags==null || FontManager.fontTags.size()==0){
            FontManager.fontTags = new ArrayList<>();
            FontManager.fontTags.add("全部");
            if (LCUser.getCurrentUser()!=null){
                FontManager.fontTags.add("我的");
            }
        }
        // Aliases the static list rather than copying it.
        tagList = FontManager.fontTags;
        // The no-arg constructor leaves menusData null; an empty list gives the adapter a list to
        // bind.
        if (menusData == null) {
            menusData = new ArrayList<>();
        }
        ll_tags = view.findViewById(R.id.ll_tags);
        menuList= view.findViewById(R.id.fontListView);
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must come after both views are found, because showItem uses ll_tags and menuList.
        showItem();
        return view;
    }

    public TextFontBottomSheet(Context context, boolean isEn, List<Font> menusData, AdapterView.OnItemClickListener listener
    ) {
        // isEn true maps to scope 1, false to scope 0.
        this(context, isEn ? 1 : 0, menusData, listener);
    }

    public TextFontBottomSheet(Context context, int mode, List<Font> menusData, AdapterView.OnItemClickListener listener
    ) {
        this.context = context;
        this.fontScope = mode;
        // Stores the caller's list reference, so a tag change clears and refills that same list.
        this.menusData = menusData;
        this.onItemClickListener = listener;
    }

    /**
     * Fragments need a public no-arg constructor for recreation; with it fontScope stays 0 and the
     * item listener stays null.
     */
    public TextFontBottomSheet() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible font row each time the sheet returns to the foreground.
        ScreenUtils.setDialogWidth(getActivity(), getDialog());
        refreshFontPreviews();

    }

    public void refreshFontPreviews() {
        // Null until showItem has run, so calls made before the view exists do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Needs ll_tags and menuList already found. The tag at FontManager.selectedTagIndex is drawn
     * selected.
     */
    public void showItem() {
        for (int i = 0; i < tagList.size(); i++) {
            TextView tv_tag = (TextView) LayoutInflater.from(context).inflate(R.layout.item_font_tag,null,false);
            tagViews.add(tv_tag);
            tv_tag.setText(tagList.get(i));
            // If selectedTagIndex is past the end of the list, no tag starts selected.
            if (i==FontManager.selectedTagIndex){
                tv_tag.setSelected(true);
            }
            // The loop index is copied because the anonymous listener can only capture an
            // effectively final variable.
            int finalI = i;
            tv_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (TextView tagView : tagViews) {
                        tagView.setSelected(false);
                    }
                    tv_tag.setSelected(true);
                    // The highlight moves first, but re-tapping the current tag stops here without
                    // rebuilding the list.
                    if (FontManager.selectedTagIndex== finalI){
                        return;
                    }
                    FontManager.selectedTagIndex= finalI;
                    if (menusData==null){
                        menusData=new ArrayList<>();
                    }
                    // Cleared and refilled in place because the adapter holds this same list
                    // reference; replacing the list would leave the adapter showing the old one.
                    menusData.clear();
                    // Runs after the new index is stored; a null result leaves the list empty.
                    List<Font> list = FontManager.getInstance().buildFontList();
                    if (list!=null){
                        menusData.addAll(list);
                    }
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    menuList.smoothScrollToPosition(0);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10dp margin on all four sides, converted to pixels for the current density.
            layoutParams.setMargins(DensityUtils.dpToPx(context,10f),DensityUtils.dpToPx(context,10f),DensityUtils.dpToPx(context,10f),DensityUtils.dpToPx(context,10f));
            tv_tag.setLayoutParams(layoutParams);
            ll_tags.addView(tv_tag);
        }

        adapter = new FontAdapter(context, menusData, fontScope);
        menuList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView,Object data,int position) {
                if (onItemClickListener!=null){
                    // The parent is passed as null and the position doubles as the id, so
                    // receivers must not rely on the parent view.
                    onItemClickListener.onItemClick(null,itemView,position,position);
                }
            }
        });
    }

    /**
     * Set only by the argument constructors; when it is null, row taps are ignored.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    public interface SelectTagListener {
        void onSelect( );
    }

    /**
     * RecyclerView form of the tag row: each bound tag shows the selected state from
     * FontManager.selectedTagIndex, and tapping another tag stores its index, rebinds all rows and
     * calls selectTagListener.
     */
    static class TagFontAdatper extends RecyclerView.Adapter {


        private Context context;
        private List<String> tagList;
        private FontPickerDialog.OnSelectListener selectTagListener;

        public TagFontAdatper(Context context, List<String> tagList, FontPickerDialog.OnSelectListener selectTagListener) {
            this.context = context;
            this.tagList = tagList;
            this.selectTagListener = selectTagListener;
        }


        @Override
        public int getItemCount() {
            return tagList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast works because onCreateViewHolder only creates TagViewHolder.
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            tagViewHolder.initData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font_tag, parent, false));
        }

        class TagViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;


            public TagViewHolder( View itemView) {
                super(itemView);
                // The root of item_font_tag must be a TextView, or this cast fails.
                textView = (TextView) itemView;
            }

            public void initData(final int position) {
                textView.setText(tagList.get(position));
                // Both branches are needed because a recycled holder keeps the selected state of
                // its previous row.
                if (FontManager.selectedTagIndex == position) {
                    textView.setSelected(true);
                } else {
                    textView.setSelected(false);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time; notifyDataSetChanged rebinds every
                        // row, so each listener gets its current position again.
                        if (FontManager.selectedTagIndex != position) {
                            FontManager.selectedTagIndex = position;
                            notifyDataSetChanged();
                            if (selectTagListener != null) {
                                selectTagListener.onSelect();
                            }
                        }

                    }
                });
            }
        }
    }

}
