/*
 * Loads remote images into ImageViews through Glide, and appends a width-limiting imageView2
 * suffix to URLs whose text matches a known CDN list. loadImage clamps the target size and builds
 * centre-crop plus rounded-corner options with full disk caching. It then requests the URL as
 * rewritten by resizeUrl at the clamped width. clearImage cancels any pending Glide request for a
 * view and blanks it.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载与七牛裁剪 URL。
 */
final class ImageLoadHelper {
    private ImageLoadHelper() {
    }

    static void clearImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Clearing through Glide first cancels an in-flight load, so it cannot land on the view
        // after the drawable is set to null.
        Glide.with(imageView).clear(imageView);
        imageView.setImageDrawable(null);
    }

    static void loadImage(Context context, ImageView imageView, String url,
                          int widthPx, int heightPx, int cornerRadiusPx) {
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Sizes below 1 are raised to 1, so override and resizeUrl always get a positive width; a
        // negative corner radius is raised to 0 the same way.
        int width = Math.max(1, widthPx);
        int height = Math.max(1, heightPx);
        // CenterCrop runs before RoundedCorners, so corners are cut from the already cropped
        // frame; placeholder and error share one drawable resource.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(0, cornerRadiusPx)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(2131100892)
                .error(2131100892);
        // The URL is resized to the clamped view width, and Glide then scales the result to the
        // override size.
        Glide.with(imageView).load(resizeUrl(url, width)).apply(options).into(imageView);
    }

    static String resizeUrl(String url, int targetWidthPx) {
        // Empty URLs and non-positive widths are returned unchanged, without trimming.
        if (TextUtils.isEmpty(url) || targetWidthPx <= 0) {
            return url;
        }
        String trimmed = url.trim();
        // 服务端已带裁剪/processing 标记，避免二次拼接
        if (trimmed.contains("imageView2")
                || trimmed.contains("x-oss-process")
                || trimmed.contains("imageMogr2")) {
            return trimmed;
        }
        // Hosts outside the CDN list are returned trimmed but never get the resize suffix.
        if (!isKnownCdn(trimmed)) {
            return trimmed;
        }
        // Example: with width 300, a URL with no query gets ?imageView2/2/w/300, while a?x=1
        // becomes a?x=1&imageView2/2/w/300.
        String separator = trimmed.contains("?") ? "&" : "?";
        return trimmed + separator + "imageView2/2/w/" + targetWidthPx;
    }

    private static boolean isKnownCdn(String url) {
        // Matching is a case-insensitive substring test over the whole URL, so a listed name
        // anywhere in the path or query also counts.
        String lower = url.toLowerCase();
        return lower.contains("clouddn.com")
                || lower.contains("qiniucdn")
                || lower.contains("qnssl.com")
                || lower.contains("lcfile.com")
                || lower.contains("file.leancloud")
                || lower.contains("avoscloud.com");
    }
}
