/*
 * Loads images into ImageViews through Glide, decodes local bitmaps at reduced size, and tints
 * views for night mode. The loadImage overloads apply the night tint first and then delegate to
 * the Glide loaders. Each Glide loader returns early when AppUtils.isActivityAlive rejects the
 * view's context. The sampled decoders work in two passes: a bounds-only decode fills outWidth and
 * outHeight, calculateInSampleSize turns those into an integer divisor, and a second decode
 * produces the bitmap.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.utils.AppUtils;

public class ImageLoadUtils {
    /**
     * Reads the night state from NightModeUtils.isSystemNightOn on every call and delegates to
     * setNightFilter; a null view is ignored.
     */
    public static void applyNightFilter(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        boolean nightOn = NightModeUtils.isSystemNightOn(imageView.getContext());
        setNightFilter(imageView, nightOn);
    }

    public static void setNightFilter(ImageView imageView, boolean nightOn) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        if (nightOn) {
            // SRC_IN keeps each pixel's alpha but replaces its colour with the night colour, so
            // the image shows as a flat shape in that colour.
            imageView.setColorFilter(getNightModeColor(context), PorterDuff.Mode.SRC_IN);
        } else {
            // Clearing the filter restores the original pixels; on a view that was never tinted it
            // has no visible effect.
            imageView.clearColorFilter();
        }
    }

    /**
     * Takes the larger of the rounded height and width ratios so that both sides end up close to
     * the request. For a 4000x3000 source and a 1000x1000 request, sh = round(3.0) = 3 and sw =
     * round(4.0) = 4, so 4 is returned and the image decodes to about 1000x750. If neither side
     * exceeds the request, the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int h = options.outHeight;
        int w = options.outWidth;
        int inSampleSize = 1;
        if (h > reqHeight || w > reqWidth) {
            int sh = Math.round((float) h / reqHeight);
            int sw = Math.round((float) w / reqWidth);
            inSampleSize = sh > sw ? sh : sw;
        }
        return inSampleSize;
    }

    public static Bitmap decodeResourceSampled(Context context, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only measures: it returns no bitmap and fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, otherwise the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap decodeFileSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Uses the same two-pass scheme as decodeResourceSampled, but reads from a file path.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void loadImage(String url, ImageView imageView) {
        if (imageView == null) return;
        // The tint is set before the load starts and stays on the view, so it also covers the
        // placeholder and the loaded image.
        applyNightFilter(imageView);
        ImageLoadUtils.loadImageSimple(url, imageView);
    }

    public static void loadImage(String url, ImageView imageView, int width, int height) {
        if (imageView == null) return;
        applyNightFilter(imageView);
        loadImageWithSize(url, imageView, width, height);
    }

    /** The drawable decoded at about the given size, to keep memory low. */
    public static Bitmap compressImage(Context context, int resId, int reqWidth, int reqHeight) {
        return decodeResourceSampled(context, resId, reqWidth, reqHeight);
    }

    /**
     * 按指定尺寸以 RGB_565 加载图片
     */
    public static void loadResizedImage(String url, ImageView imageView, int width, int height) {
        if (!AppUtils.isActivityAlive(imageView.getContext())) return;
        // Sizes are clamped to at least 1 so that a zero or negative size from an unmeasured view
        // never reaches override.
        final int w = Math.max(1, width);
        final int h = Math.max(1, height);
        final RequestOptions options = new RequestOptions()
                .override(w, h)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(2131100892)
                .dontAnimate();
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadBitmapInto(Context context, String url, com.bumptech.glide.request.target.Target<android.graphics.Bitmap> target) {
        if (!AppUtils.isActivityAlive(context)) return;
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(target);
    }

    public static void loadImageSimple(String url, ImageView imageView) {
        if (!AppUtils.isActivityAlive(imageView.getContext())) return;
        Glide.with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    /** 带尺寸的图片加载（用于需要指定尺寸的场景） */
    public static void loadImageWithSize(String url, ImageView imageView, int width, int height) {
        if (!AppUtils.isActivityAlive(imageView.getContext())) return;
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(2131100892)
                .dontAnimate();
        
        // URLs containing "resize" or "imageView2" already ask the server for a size, so Glide is
        // not told to override it. A null url also skips the override.
        if (url != null && !url.contains("resize") && !url.contains("imageView2")) {
            requestOptions = requestOptions.override(width, height);
        }
        
        Glide.with(imageView.getContext())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /** 加载圆角图片 */
    public static void loadRoundedImage(String url, ImageView imageView, int radius) {
        if (!AppUtils.isActivityAlive(imageView.getContext())) return;
        
        com.bumptech.glide.load.resource.bitmap.RoundedCorners roundedCorners =
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius);
        // CenterCrop runs first so the corners are rounded on the cropped result; the radius is in
        // pixels.
        MultiTransformation<Bitmap> transformation =
                new MultiTransformation<>(new CenterCrop(), roundedCorners);
        
        RequestOptions requestOptions = new RequestOptions()
                .transform(transformation)
                .placeholder(2131100892)
                .error(2131100892);
        
        Glide.with(imageView.getContext())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Resolves R.color.day_color from the given context when system night mode is on. Otherwise it
     * resolves it from a derived context whose configuration is forced to night.
     */
    private static int getNightModeColor(Context context) {
        if (NightModeUtils.isSystemNightOn(context)) {
            return ContextCompat.getColor(context, R.color.day_color);
        }
        Configuration overrideConfig = new Configuration(context.getResources().getConfiguration());
        // -49 equals ~48, so the AND clears the 16 and 32 bits of uiMode before UI_MODE_NIGHT_YES
        // is ORed in.
        overrideConfig.uiMode = (overrideConfig.uiMode & -49) | Configuration.UI_MODE_NIGHT_YES;
        Context nightContext = context.createConfigurationContext(overrideConfig);
        return ContextCompat.getColor(nightContext, R.color.day_color);
    }

    /**
     * These short aliases forward unchanged; load applies the night tint, while loadRounded does
     * not.
     */
    public static void load(String url, ImageView imageView) {
        loadImage(url, imageView);
    }

    public static void loadRounded(String url, ImageView imageView, int radius) {
        loadRoundedImage(url, imageView, radius);
    }
}
