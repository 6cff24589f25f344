/*
 * Wraps Glide loads into image views or custom targets. Variants cover a width-suffixed thumbnail
 * URL, a fit-centred fixed-size load, a centre-cropped load into a target, and a plain load. Each
 * variant guards differently against null views or empty URLs.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    public static void loadThumbnail(Context context, ImageView imageView, String url, int w) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().dontAnimate();
        // Appends the width as a query suffix. For example, url "a.jpg" with w 200 becomes
        // "a.jpg?imageView2/2/w/200".
        String targetImg = url + "?imageView2/2/w/" + w;
        Glide.with(context).load(targetImg).apply(options).into(imageView);
    }


    /**
     * 使用 Glide 加载图片
     *
     * @param context   上下文环境
     * @param imageView 目标视图
     * @param url       图片 URL
     * @param w         宽度（像素）
     * @param h         高度（像素）
     */
    public static void loadSized(Context context, ImageView imageView, String url, int w, int h) {
        // Unlike the other entry points, this method does no null or empty checks itself. override
        // makes Glide decode at w by h, and fitCenter keeps the aspect ratio inside that box.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .dontAnimate()
                .override(w, h);
        Glide.with(context).load(url).apply(options).into(imageView);
    }


    public static void loadIntoTarget(Context context, String url, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target) {
        // An empty URL returns before Glide is called, so the target receives no callbacks at all.
        if (TextUtils.isEmpty(url)) return;
        RequestOptions options = new RequestOptions().centerCrop();
        Glide.with(context).load(url).apply(options).into(target);
    }


    public static void load(String url, ImageView imageView) {
        // Takes the Glide context from the view itself, so callers need not pass one.
        if (imageView == null || TextUtils.isEmpty(url)) return;
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void loadImage(String url, ImageView imageView) {
        load(url, imageView);
    }

    /** The image at w by h pixels. */
    public static void loadImage(String url, ImageView imageView, int w, int h) {
        // Only the view is guarded here. The URL is passed unchecked to loadSized.
        if (imageView == null) return;
        loadSized(imageView.getContext(), imageView, url, w, h);
    }
}
