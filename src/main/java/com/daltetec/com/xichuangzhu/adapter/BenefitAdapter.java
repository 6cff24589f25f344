/*
 * Shows Benefit images as fixed-ratio tiles in a grid whose geometry comes from configure.
 * configure stores the column count, container width, spacing and padding, computes a 12dp corner
 * radius and redraws. Each bind sizes the tile from getItemWidth and getItemHeight and rounds its
 * corners. It loads the dark or light image URL to match night mode, and makes the tile clickable
 * only when a listener is set and the benefit has a market URL. Until configure runs with a
 * positive width, tiles keep their layout size and square corners.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Benefit;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器，按宽高比展示优惠封面。
 */
public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.BenefitViewHolder> {

    public interface OnBenefitClickListener {
        void onBenefitClick(@NonNull Benefit benefit, int position);
    }

    /**
     * Height-to-width ratio used when none is given or the given one is not positive.
     */
    public static final float DEFAULT_RATIO = 1.6848484F;
    public static final float ALTERNATE_RATIO = 1.6851852F;
    /**
     * The adapter's own copy of the list passed in; later changes to the caller's list are not
     * seen.
     */
    private final List<Benefit> benefits = new ArrayList<>();
    private final Context context;
    private final float ratio;
    private @Nullable
    OnBenefitClickListener clickListener;
    private int columnCount = 1;
    private int containerWidth;
    private int spacing;
    private int padding;
    private int cornerRadius;

    public BenefitAdapter(Context context, List<Benefit> benefitList) {
        this(context, benefitList, DEFAULT_RATIO);
    }

    public BenefitAdapter(Context context, List<Benefit> benefitList, float ratio) {
        this.context = context;
        this.ratio = ratio > 0 ? ratio : DEFAULT_RATIO;
        if (benefitList != null) {
            benefits.addAll(benefitList);
        }
    }

    public void setClickListener(@Nullable OnBenefitClickListener listener) {
        clickListener = listener;
    }

    /**
     * Columns are clamped to at least 1, and spacing and padding to at least 0. The container
     * width is taken as given; 0 or less turns sizing off.
     */
    public void configure(int columnCount, int containerWidth, int spacing, int padding) {
        this.columnCount = Math.max(1, columnCount);
        this.containerWidth = containerWidth;
        this.spacing = Math.max(0, spacing);
        this.padding = Math.max(0, padding);
        cornerRadius = Math.round(12 * context.getResources().getDisplayMetrics().density);
        notifyDataSetChanged();
    }

    /**
     * Splits the width left after padding and column gaps. For example, width 1080, 2 columns,
     * spacing 20 and padding 40 give (1080 - 20 - 40) / 2 = 510 px. The result is at least 1
     * whenever the container width is positive.
     */
    public int getItemWidth() {
        if (containerWidth <= 0) {
            return 0;
        }
        int totalSpacing = spacing * Math.max(0, columnCount - 1);
        return Math.max(1, (containerWidth - totalSpacing - padding) / columnCount);
    }

    /**
     * Height is width times ratio: 510 px at the default ratio rounds to 859 px. In one column the
     * width is the larger of getItemWidth and container width minus padding. When no width is
     * known, WRAP_CONTENT is returned.
     */
    public int getItemHeight() {
        int width = columnCount > 1 ? getItemWidth() : Math.max(getItemWidth(), containerWidth - padding);
        if (width <= 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return Math.round(width * ratio);
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    @NonNull
    @Override
    public BenefitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_benefit_image, parent, false);
        return new BenefitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitViewHolder holder, int position) {
        int width = getItemWidth();
        int height = getItemHeight();
        if (width > 0) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = width;
            lp.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(lp);
        }
        // cornerRadius stays 0 until configure runs, so there is no clipping before then.
        if (cornerRadius > 0) {
            holder.itemView.setClipToOutline(true);
            holder.itemView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
        }

        Benefit benefit = benefits.get(position);
        String url = isDarkMode(context) ?
                benefit.getDarkUrl() : benefit.getImgUrl();
        ImageLoader2.loadUrlCrop(context, url, holder.coverView);

        // A recycled holder may carry an earlier benefit's listener, so clicking is reset before
        // it is enabled again.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
        if (clickListener != null && hasMarketUrl(benefit)) {
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        }
    }

    /**
     * Uses the holder's position at click time; NO_POSITION means the item is gone, and the click
     * is dropped.
     */
    private void onItemClicked(BenefitViewHolder holder, View v) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            clickListener.onBenefitClick(benefits.get(position), position);
        }
    }

    private static boolean hasMarketUrl(Benefit benefit) {
        return benefit != null && !TextUtils.isEmpty(benefit.getMarketUrl());
    }

    /**
     * Reads night mode from the context's current configuration on every bind.
     */
    public static boolean isDarkMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode;
        return (mode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    static class BenefitViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;

        BenefitViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.benefit_cover);
        }
    }
}
