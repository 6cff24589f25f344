/*
 * Binds VIP icon cells in a loading-style list, drawing each icon from a drawable name and showing
 * its title. After the base bind, VipIcon rows get an oval image clip. With filterMode 0, the
 * default until setFilterMode is called, icons whose kind is in VIP_ICON_KINDS or whose tier is
 * premium are shown at 30% opacity with a dimmed title color.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.VipIcon;
import com.daltetec.com.xichuangzhu.viewholder.ImageAndTextViewHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VipIconAdapter extends LoadingListAdapter {
    /**
     * Kinds dimmed in filter mode 0, checked together with the premium tier.
     */
    private static final Set<Integer> VIP_ICON_KINDS = new HashSet<>(Arrays.asList(
            1, 2, 6, 7, 22, 23, 27, 28, 29, 30,
            35, 36, 39, 40, 41, 42
    ));
    private int filterMode;

    public VipIconAdapter(Context mContext, List<VipIcon> list) {
        super(mContext, list);
    }

    /**
     * Takes effect on the next bind; the setter does not refresh the list itself.
     */
    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; this override then handles only ImageAndTextViewHolder cells
        // whose item is a VipIcon and leaves other rows as the base set them.
        super.bindItem(holder, position);
        if (holder instanceof ImageAndTextViewHolder) {
            if (items.get(position) instanceof VipIcon) {
                ImageAndTextViewHolder itemHolder = (ImageAndTextViewHolder) holder;
                VipIcon vipItem = (VipIcon) items.get(position);
                // An empty resId skips the lookup. getIdentifier returns 0 when no drawable of
                // that name exists, and in that case the image is cleared.
                int iconResId = TextUtils.isEmpty(vipItem.getResId())
                        ? 0 : context.getResources().getIdentifier(vipItem.getResId(), "drawable", context.getPackageName());
                if (iconResId != 0)
                    itemHolder.getImageView().setImageResource(iconResId);
                else
                    itemHolder.getImageView().setImageDrawable(null);
                    // Runs for every VipIcon row, whichever drawable branch was taken, clipping
                    // the image to an oval of its current size.
                    itemHolder.getImageView().setClipToOutline(true);
                    itemHolder.getImageView().setOutlineProvider(new android.view.ViewOutlineProvider() {
                        @Override
                        public void getOutline(android.view.View view, android.graphics.Outline outline) {
                            outline.setOval(0, 0, view.getWidth(), view.getHeight());
                        }
                    });
                itemHolder.getTitleView().setText(vipItem.getTitle());
                // Any non-zero filterMode turns dimming off, e.g. kind 22 with filterMode 1 is
                // shown at full opacity.
                boolean dimmed = filterMode == 0 && (VIP_ICON_KINDS.contains(vipItem.getKind()) || "premium".equals(vipItem.getTier()));
                itemHolder.getImageView().setAlpha(dimmed ? 0.3f : 1.0f);
                itemHolder.getTitleView().setTextColor(context.getResources().getColor(dimmed ? R.color.vip_icon_dimmed_title : R.color.vip_icon_title));
                itemHolder.getTitleView().setAlpha(dimmed ? 0.3f : 1.0f);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new ImageAndTextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_icon_layout, parent, false));
    }
}
