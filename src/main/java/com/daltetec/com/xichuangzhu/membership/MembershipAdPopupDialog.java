/*
 * Shows a full-screen dialog with a dimmed scrim and a centred card that holds a banner image and
 * a close button. Tapping the banner opens a VIP payment page or an upgrade prompt, and the button
 * dismisses the dialog and then runs an optional listener. applyCardSize recomputes the card from
 * the scrim size, the system-bar insets and the image's height/width ratio. It runs on layout
 * changes, on inset dispatch, after the image loads and in show(). The image starts loading
 * through Glide in the constructor, and every dismiss path clears focus back to the activity and
 * swallows IllegalArgumentException from a detached window.
 */
package com.daltetec.com.xichuangzhu.membership;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.valdafen.commonlib.utils.AppUtils;

/**
 * 会员广告弹窗：点图片跳支付页，右上角按钮关闭。
 */
public class MembershipAdPopupDialog extends Dialog {

    /** 图片未加载前的默认高宽比，加载完成后按 Bitmap 更新。 */
    private static final float DEFAULT_ASPECT = 1.35f;

    private final Activity activity;
    private final MembershipAdItem item;
    private final FrameLayout scrim;
    private final FrameLayout card;
    private final ImageView banner;

    /**
     * Height divided by width of the banner; the default gives the card a shape before any bitmap
     * arrives.
     */
    private float imageAspect = DEFAULT_ASPECT;
    /**
     * Set true only by closeByUser; set false by dismissWithoutCooldown, by a detached window, by
     * a back press with no usable window and by a failed dismiss.
     */
    private boolean countsAsClose;

    /**
     * Runs after the dialog is dismissed by the close button or the back key, but not after
     * dismissWithoutCooldown.
     */
    @Nullable
    private Runnable onUserClose;

    public MembershipAdPopupDialog(@NonNull Activity activity, @NonNull MembershipAdItem item) {
        super(activity, R.style.Theme_XCZ_MembershipAdPopup);
        this.activity = activity;
        this.item = item;
        setCancelable(true);
        // Outside touches are ignored, so the back key (onBackPressed) and the close button are
        // the ways a user can close it.
        setCanceledOnTouchOutside(false);

        scrim = new FrameLayout(activity);
        // ARGB colour with partial alpha, so the activity stays visible behind the card.
        scrim.setBackgroundColor(Color.parseColor("#8C000000"));

        card = new FrameLayout(activity);
        banner = new ImageView(activity);
        banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        banner.setContentDescription(activity.getString(R.string.membership_ad_popup_banner_desc));
        final int radiusPx = DensityUtils.dpToPx(activity, 12);
        banner.setClipToOutline(true);
        banner.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is rebuilt from the view's current size, so the 12dp corners follow
                // every resize of the card.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        card.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.ic_membership_ad_popup_close);
        close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        close.setContentDescription(activity.getString(R.string.membership_ad_popup_close_cd));
        int size = DensityUtils.dpToPx(activity, 44);
        // Centres the 28dp icon inside the 44dp touch target, with (44-28)/2 = 8dp padding on each
        // side after conversion to px; max(0, …) guards against a negative value.
        int pad = Math.max(0, (size - DensityUtils.dpToPx(activity, 28)) / 2);
        close.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(size, size);
        closeLp.gravity = Gravity.END | Gravity.TOP;
        closeLp.topMargin = DensityUtils.dpToPx(activity, 6);
        closeLp.rightMargin = DensityUtils.dpToPx(activity, 6);
        card.addView(close, closeLp);

        // The card starts at 0x0 and gets its real size only from applyCardSize.
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(0, 0);
        cardLp.gravity = Gravity.CENTER;
        scrim.addView(card, cardLp);
        setContentView(scrim);

        banner.setOnClickListener(v -> openPurchase());
        close.setOnClickListener(v -> closeByUser());
        // Each relayout of the scrim resizes the card; applyCardSize changes the params only when
        // the values differ, so this does not loop.
        scrim.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) -> applyCardSize());
        ViewCompat.setOnApplyWindowInsetsListener(scrim, (view, insets) -> {
            applyCardSize();
            // The insets are returned unchanged so dispatch to children continues.
            return insets;
        });
        // Loading starts here. A bitmap that arrives before show() is applied right away and
        // sized again when the dialog shows.
        loadImage();
    }

    /** 卡片在可用内容区内居中，并按图片实际比例收缩。 */
    private void applyCardSize() {
        int w = scrim.getWidth();
        int h = scrim.getHeight();
        // Before the first layout the scrim reports 0 in both dimensions, so the screen size is
        // used instead.
        if (w <= 0 || h <= 0) {
            w = ScreenUtils.getScreenWidth(activity);
            h = ScreenUtils.getScreenHeight(activity);
        }
        Insets inset = systemBars();
        int safeW = Math.max(0, w - inset.left - inset.right);
        int safeH = Math.max(0, h - inset.top - inset.bottom);
        boolean tablet = ScreenUtils2.isTablet(activity);
        int hPad = DensityUtils.dpToPx(activity, tablet ? 48 : 40);
        int vPad = DensityUtils.dpToPx(activity, tablet ? 36 : 48);
        // The padding applies on both sides; max(0, …) keeps a tiny window from giving negative
        // limits.
        int maxW = Math.max(0, safeW - hPad * 2);
        int maxH = Math.max(0, safeH - vPad * 2);
        int cardW;
        int cardH;
        if (tablet) {
            cardW = Math.min(maxW, DensityUtils.dpToPx(activity, 400));
            cardH = Math.min(maxH, Math.round(safeH * 0.72f));
        } else {
            cardW = Math.min(maxW, DensityUtils.dpToPx(activity, 280));
            cardH = Math.min(maxH, Math.round(safeH * 0.68f));
        }
        // Skips degenerate sizes and keeps the division below from using a zero ratio.
        if (cardW <= 0 || cardH <= 0 || imageAspect <= 0f) {
            return;
        }
        // Phone at density 3 with a 1080x2200 safe area: maxW = 840, cardW = min(840, 840) = 840
        // and cardH = min(1912, 1496) = 1496. At ratio 1.35, fitH = 1134 fits, so the card is
        // 840x1134. At ratio 2.0, fitH = 1680 is too tall, so cardW becomes 1496/2 = 748.
        int fitH = Math.round(cardW * imageAspect);
        if (fitH > cardH) {
            cardW = Math.round(cardH / imageAspect);
        } else {
            cardH = fitH;
        }
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        // Setting params only on a change avoids a requestLayout that would fire the layout
        // listener again.
        if (lp != null && (lp.width != cardW || lp.height != cardH)) {
            lp.width = cardW;
            lp.height = cardH;
            card.setLayoutParams(lp);
        }
    }

    private void closeByUser() {
        countsAsClose = true;
        // The flag is set before dismissing, and the listener still runs if dismiss returns early
        // or swallows an exception.
        dismiss();
        if (onUserClose != null) {
            onUserClose.run();
        }
    }

    public void setOnUserCloseListener(@Nullable Runnable onUserClose) {
        this.onUserClose = onUserClose;
    }

    private void loadImage() {
        // When the activity is gone or pic is null or empty, no request starts and the card keeps
        // the default ratio with no image.
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        final String url = item.pic;
        if (url == null || url.isEmpty()) {
            return;
        }
        // Glide.with(activity) ties the request to the activity lifecycle, and the CustomTarget
        // receives the decoded bitmap directly.
        Glide.with(activity).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A zero width would make the ratio divide by zero.
                if (resource.getWidth() <= 0) {
                    return;
                }
                // For example, a 600x900 bitmap gives 900/600 = 1.5.
                imageAspect = resource.getHeight() / (float) resource.getWidth();
                banner.setImageBitmap(resource);
                applyCardSize();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Drops the bitmap from the view when Glide clears the target, so the view no
                // longer draws it.
                banner.setImageDrawable(null);
            }
        });
    }

    private void openPurchase() {
        VipProductInfo product = item.toProduct();
        // A product without a positive month count gets one resolved from its own data before the
        // check below.
        if (product != null && product.months <= 0) {
            product.months = product.resolveDurationMonths();
        }
        if (product != null && product.months > 0 && product.price > 0) {
            IntentRouter.openVipPayPage(activity, product);
            return;
        }
        // Fallback when there is no product or its months or price is not positive; the last
        // argument is 1 only for a premium product.
        IntentRouter.promptVipUpgrade(activity, false,
                (product != null && product.isPremium) ? 1 : 0);
    }

    /**
     * Clears focus inside the dialog window, then, if the activity is still alive and its decor is
     * attached, moves focus to the activity's root view.
     */
    private void restoreActivityFocusBeforeDismiss() {
        Window window = getWindow();
        if (window != null) {
            View decor = window.getDecorView();
            if (decor != null) {
                View focused = decor.findFocus();
                if (focused != null) {
                    focused.clearFocus();
                }
                decor.clearFocus();
            }
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Window activityWindow = activity.getWindow();
        if (activityWindow == null) {
            return;
        }
        View activityRoot = activityWindow.getDecorView();
        if (activityRoot != null && activityRoot.isAttachedToWindow()) {
            activityRoot.requestFocus();
        }
    }

    @Override
    public void show() {
        // Returns without showing when the activity is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed() || !AppUtils.isActivityAlive(activity)) {
            return;
        }
        super.show();
        Window w = getWindow();
        if (w != null) {
            // Set after super.show() so the window has been created; the full-size layout lets the
            // scrim cover the whole screen.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Sizes the card now that the window has full size; a bitmap that arrived earlier is
        // applied here.
        applyCardSize();
    }

    private void safeDismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            if (getWindow() == null || getWindow().getDecorView() == null
                    || !getWindow().getDecorView().isAttachedToWindow()) {
                countsAsClose = false;
                return;
            }
            dismiss();
        } catch (IllegalArgumentException ignored) {
            countsAsClose = false;
        }
    }

    private Insets systemBars() {
        // Uses the live insets once the scrim is attached; otherwise it assumes only a top status
        // bar.
        WindowInsetsCompat root = ViewCompat.getRootWindowInsets(scrim);
        if (root != null) {
            return root.getInsets(WindowInsetsCompat.Type.systemBars());
        }
        return Insets.of(0, Math.max(0, ScreenUtils.getStatusBarHeight(activity)), 0, 0);
    }

    @Override
    public void dismiss() {
        // Repeated calls are no-ops once the dialog is hidden.
        if (!isShowing()) {
            return;
        }
        try {
            restoreActivityFocusBeforeDismiss();
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
            countsAsClose = false;
        }
    }

    /** 静默关闭，不计为用户关闭。 */
    public void dismissWithoutCooldown() {
        // Unlike closeByUser, this never runs onUserClose.
        countsAsClose = false;
        safeDismiss();
    }

    @Override
    public void onBackPressed() {
        // With no window or a detached decor, back does nothing, not even dismiss.
        if (getWindow() == null) {
            countsAsClose = false;
            return;
        }
        View decor = getWindow().getDecorView();
        if (decor == null || !decor.isAttachedToWindow()) {
            countsAsClose = false;
            return;
        }
        closeByUser();
    }
}
