/*
 * Shows a membership ad image with a close button, and stays hidden until bind receives an item.
 * The view always sets its height from the width it is given, at a fixed 120:280 ratio. Tapping
 * the image opens the pay page for the bound item's product, or a generic upgrade prompt when that
 * product is unusable. Tapping close records the dismissal in MembershipAdManager, so the manager
 * stops offering the banner, then hides the view.
 */
package com.daltetec.com.xichuangzhu.membership;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

public class MembershipAdBannerView extends FrameLayout {

    /**
     * Height divided by width; onMeasure applies it.
     */
    private static final float ASPECT_RATIO = 120f / 280f;

    private final ImageView bannerView;
    private final ImageView closeView;
    /**
     * Item whose product a banner tap opens; it is null while hidden, so taps then do nothing.
     */
    private MembershipAdItem currentItem;

    public MembershipAdBannerView(@NonNull Context context) {
        this(context, null);
    }

    public MembershipAdBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden so an empty banner never takes up space before bind is called.
        setVisibility(GONE);

        bannerView = new ImageView(context);
        bannerView.setAdjustViewBounds(true);
        bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerView.setBackgroundResource(R.drawable.shape_membership_banner_bg);
        int padding = DensityUtils.dpToPx(context, 8f);
        addView(bannerView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.ic_popup_close);
        closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeView.setContentDescription(context.getString(R.string.close));
        int defaultClosePadding = DensityUtils.dpToPx(context, 16f);
        int closeSize = DensityUtils.dpToPx(context, 36f);
        // The 36dp touch target is padded inward so the icon draws in about 16dp: (36 - 16) / 2 =
        // 10dp on each side.
        int closePadding = Math.max(0, (closeSize - defaultClosePadding) / 2);
        closeView.setPadding(closePadding, closePadding, closePadding, closePadding);
        LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        closeParams.topMargin = DensityUtils.dpToPx(context, 2f);
        closeParams.rightMargin = DensityUtils.dpToPx(context, 2f);
        addView(closeView, closeParams);

        bannerView.setOnClickListener(v -> {
            if (currentItem == null) {
                return;
            }
            VipProductInfo product = currentItem.toProduct();
            // A product with no months or no price cannot be bought directly, so the user goes to
            // the general upgrade prompt instead.
            if (product == null || product.months <= 0 || product.price <= 0) {
                IntentRouter.promptVipUpgrade(getContext(), false, 1);
                return;
            }
            IntentRouter.openVipPayPage(getContext(), product);
        });
        closeView.setOnClickListener(v -> {
            // The dismissal is recorded first, so the manager's 24-hour cooldown and cleared cache
            // stop the banner from being offered again.
            MembershipAdManager.get().markMeBannerDismissed();
            hide();
        });
    }

    public void bind(MembershipAdItem item) {
        if (item == null) {
            hide();
            return;
        }
        currentItem = item;
        setVisibility(VISIBLE);
        ImageLoadUtils.loadRoundedImage(item.pic, bannerView, DensityUtils.dpToPx(getContext(), 8f));
    }

    public void hide() {
        currentItem = null;
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The given height is ignored and derived from the width. For example, 560px wide gives
        // round(560 × 120/280) = 240px. The minimum of 1 keeps the exact spec valid for a zero
        // width.
        int height = Math.max(1, Math.round(width * ASPECT_RATIO));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
