/*
 * Binds a list of Font records into rows that show each font's price, name and cover image, plus
 * badges for VIP, paid, bought and selected state. The two-argument and boolean constructors both
 * lead to the int-mode constructor, which keeps the list, the context and the mode. createItemView
 * inflates font_item into a FontViewHolder. bindItem then runs the base class's binding and fills
 * that holder from fonts at the given position, passing context2 and mode to Font.isChecked to
 * decide whether the row is the selected one.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.viewholder.PlainViewHolder;

import java.util.List;

/**
 * 字体列表适配器
 */

public class FontAdapter extends LoadingListAdapter {

    /**
     * Every constructor except the one-argument one sets fonts, context2 and mode, and bindItem
     * reads all three.
     */
    private List<Font> fonts;
    private Context context2;
    private int mode;

    public FontAdapter(Context context) {
        super(context);
    }

    public FontAdapter(Context context, List fonts) {
        this(context, fonts, 0);
    }

    /**
     * isIntro true becomes mode 1 and false becomes mode 0, so (ctx, list, true) behaves exactly
     * like (ctx, list, 1).
     */
    public FontAdapter(Context context, List fonts, boolean isIntro) {
        this(context, fonts, isIntro ? 1 : 0);
    }

    public FontAdapter(Context context, List fonts, int mode) {
        super(context, fonts);
        this.context2 = context;
        this.fonts = fonts;
        this.mode = mode;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // The base binding runs for every holder, but only a FontViewHolder gets the font fields;
        // any other holder type is left to the base call alone.
        super.bindItem(viewHolder, position);
        if (viewHolder instanceof FontViewHolder) {
            FontViewHolder fontViewHolder = (FontViewHolder) viewHolder;
            Font font = fonts.get(position);
            fontViewHolder.priceView.setText(font.getPrice() + "");
            fontViewHolder.titleView.setText(font.getName());
            // The cover URL goes through resizeImageUrl with width 1080 before it is loaded.
            ImageLoadUtils.loadImage(CommonUtils2.resizeImageUrl(font.getImage(), 1080),
                    fontViewHolder.coverView);
            fontViewHolder.vipTag.setVisibility(font.isVip() ? View.VISIBLE : View.GONE);
            fontViewHolder.payLayout.setVisibility(font.isPay() ? View.VISIBLE : View.GONE);
            // buyLayout and boughtLabel are always opposite: a bought font shows the label and
            // hides the buy area.
            fontViewHolder.buyLayout.setVisibility(font.isBought() ? View.GONE : View.VISIBLE);
            fontViewHolder.boughtLabel.setVisibility(font.isBought() ? View.VISIBLE : View.GONE);
            // A selected font shows the mark and always hides the loading icon; an unselected one
            // shows the loading icon only while isLoad() is false.
            if (font.isChecked(context2, mode)) {
                fontViewHolder.selectedMark.setVisibility(View.VISIBLE);
                fontViewHolder.loadingIcon.setVisibility(View.GONE);
            } else {
                fontViewHolder.selectedMark.setVisibility(View.GONE);
                fontViewHolder.loadingIcon.setVisibility(font.isLoad() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        // context is not declared in this class, so it comes from LoadingListAdapter; passing
        // parent with attachToRoot false applies the row's layout params but leaves attaching the
        // view to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.font_item, parent, false);
        return new FontViewHolder(itemView);
    }

    /**
     * Looks up each row's views once when the row is created, so bindItem only has to set their
     * content.
     */
    class FontViewHolder extends PlainViewHolder {

        TextView titleView, vipTag, boughtLabel, priceView, selectedMark;
        ImageView coverView, loadingIcon;
        LinearLayout buyLayout;
        RelativeLayout payLayout;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.font_title);
            coverView = itemView.findViewById(R.id.font_cover);
            vipTag = itemView.findViewById(R.id.vip_tag2);
            selectedMark = itemView.findViewById(R.id.font_selected_mark);
            loadingIcon = itemView.findViewById(R.id.font_loading);
            buyLayout = itemView.findViewById(R.id.buy_layout);
            priceView = itemView.findViewById(R.id.price_tag);
            boughtLabel = itemView.findViewById(R.id.font_bought_label);
            payLayout = itemView.findViewById(R.id.pay_layout);
        }

    }
}
