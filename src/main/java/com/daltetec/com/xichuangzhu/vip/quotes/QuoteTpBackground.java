/*
 * Renders a quote template whose decor image is one of the bundled backgrounds chosen by styleId,
 * then applies the stored background opacity for calendar or normal mode according to
 * isCalendarChrome. By default the drawable is set by resource id. If setReleaseWhenHidden(true)
 * was called before renderContent, a downsampled Bitmap is decoded and cached instead, and
 * releaseIfHidden can later free it. That cache, bitmap plus loadedResId, is shared by
 * showBackground, recycleBitmap and releaseIfHidden.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ShareLayoutUtils;

/**
 * 背景图模板
 */
public class QuoteTpBackground extends QuoteTpBaseView {
    private int styleId;
    /**
     * When true, renderContent decodes and caches its own Bitmap and releaseIfHidden may free it;
     * when false the drawable is set by resource id and left alone.
     */
    private boolean releaseWhenHidden;
    /**
     * Bitmap decoded by showBackground and the resource it came from; loadedResId 0 means nothing
     * is cached.
     */
    private Bitmap bitmap;
    private int loadedResId;

    public QuoteTpBackground(Context context, int styleId) {
        super(context);
        this.styleId = styleId;
    }

    /**
     * Maps styleId 1–6 to a_01–a_06, 7–14 to b_01–b_08, 15–17 to a_07–a_09, 18–26 to b_09–b_17 and
     * 27–33 to a_10–a_16; any other id gives 0, and renderContent then sets no image.
     */
    private int getBackgroundResId() {
        if (styleId == 1) {
            return R.drawable.a_01;
        } else if (styleId == 2) {
            return R.drawable.a_02;
        } else if (styleId == 3) {
            return R.drawable.a_03;
        } else if (styleId == 4) {
            return R.drawable.a_04;
        } else if (styleId == 5) {
            return R.drawable.a_05;
        } else if (styleId == 6) {
            return R.drawable.a_06;
        } else if (styleId == 7) {
            return R.drawable.b_01;
        } else if (styleId == 8) {
            return R.drawable.b_02;
        } else if (styleId == 9) {
            return R.drawable.b_03;
        } else if (styleId == 10) {
            return R.drawable.b_04;
        } else if (styleId == 11) {
            return R.drawable.b_05;
        } else if (styleId == 12) {
            return R.drawable.b_06;
        } else if (styleId == 13) {
            return R.drawable.b_07;
        } else if (styleId == 14) {
            return R.drawable.b_08;
        } else if (styleId == 15) {
            return R.drawable.a_07;
        } else if (styleId == 16) {
            return R.drawable.a_08;
        } else if (styleId == 17) {
            return R.drawable.a_09;
        } else if (styleId == 18) {
            return R.drawable.b_09;
        } else if (styleId == 19) {
            return R.drawable.b_10;
        } else if (styleId == 20) {
            return R.drawable.b_11;
        } else if (styleId == 21) {
            return R.drawable.b_12;
        } else if (styleId == 22) {
            return R.drawable.b_13;
        } else if (styleId == 23) {
            return R.drawable.b_14;
        } else if (styleId == 24) {
            return R.drawable.b_15;
        } else if (styleId == 25) {
            return R.drawable.b_16;
        } else if (styleId == 26) {
            return R.drawable.b_17;
        } else if (styleId == 27) {
            return R.drawable.a_10;
        } else if (styleId == 28) {
            return R.drawable.a_11;
        } else if (styleId == 29) {
            return R.drawable.a_12;
        } else if (styleId == 30) {
            return R.drawable.a_13;
        } else if (styleId == 31) {
            return R.drawable.a_14;
        } else if (styleId == 32) {
            return R.drawable.a_15;
        } else if (styleId == 33) {
            return R.drawable.a_16;
        } else {
            return 0;
        }
    }

    @Override
    protected int getTempId() {
        // styleId 5 gives 105; ids 1–33 land at 101–133, apart from the fixed ids 0, 1, 4 and 5 of
        // the other templates.
        return 100 + styleId;
    }

    private void resetState() {
    }

    @Override
    public boolean isTopAligned() {
        return false;
    }

    public void setReleaseWhenHidden(boolean releaseWhenHidden) {
        this.releaseWhenHidden = releaseWhenHidden;
    }

    @Override
    public boolean isNightMode() {
        return true;
    }

    @Override
    public void renderContent() {
        super.renderContent();
        decorImage.setVisibility(View.VISIBLE);
        int resId = getBackgroundResId();
        if (resId != 0) {
            if (releaseWhenHidden) {
                showBackground(resId);
            } else {
                decorImage.setImageResource(resId);
            }
        }
        resetState();
        QuoteBackgroundOpacity.applyOpacity(decorImage, getContext(), isCalendarChrome());
    }

    private void showBackground(int resId) {
        // Skips decoding when the same resource is already shown by a live bitmap; the drawable
        // check forces a reload if something cleared decorImage.
        if (resId == loadedResId && bitmap != null && !bitmap.isRecycled()
                && decorImage.getDrawable() != null) {
            return;
        }
        // Clears the view before recycling so it never draws a recycled bitmap. A null decode
        // leaves bitmap null, which fails the check above, so the next render retries.
        recycleBitmap();
        Bitmap decoded = decodeSampledBitmap(resId);
        loadedResId = resId;
        bitmap = decoded;
        if (decoded != null) {
            decorImage.setImageBitmap(decoded);
        }
    }

    private Bitmap decodeSampledBitmap(int resId) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, bounds);

        // Uses the laid-out view size when known, otherwise the share content width, with a square
        // target while the height is still unknown.
        int targetWidth = decorImage.getWidth() > 0 ? decorImage.getWidth() : ShareLayoutUtils.getContentWidth(getContext());
        int targetHeight = decorImage.getHeight() > 0 ? decorImage.getHeight() : targetWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, ImageLoadUtils.calculateInSampleSize(bounds, targetWidth, targetHeight));
        // Doubles the sample size, up to 8, while the decoded size at 4 bytes per pixel exceeds 4
        // MiB; the long cast prevents overflow. A 2000x3000 image needs 24,000,000 bytes at 1,
        // 6,000,000 at 2 and 1,500,000 at 4, so it stops at 4.
        while (options.inSampleSize < 8
                && (long) bounds.outWidth * bounds.outHeight / options.inSampleSize / options.inSampleSize * 4L > 4L * 1024 * 1024) {
            options.inSampleSize *= 2;
        }

        try {
            return BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            options.inSampleSize = Math.max(2, options.inSampleSize * 2);
            try {
                return BitmapFactory.decodeResource(getResources(), resId, options);
            } catch (OutOfMemoryError retry) {
                return null;
            }
        }
    }

    public void releaseIfHidden() {
        // Only acts in release mode, so resource-id drawables stay in place. Resetting loadedResId
        // makes the next showBackground decode again.
        if (!releaseWhenHidden) {
            return;
        }
        if (decorImage != null) {
            decorImage.setImageDrawable(null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        loadedResId = 0;
    }

    private void recycleBitmap() {
        if (decorImage != null) {
            decorImage.setImageDrawable(null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        loadedResId = 0;
    }
}
