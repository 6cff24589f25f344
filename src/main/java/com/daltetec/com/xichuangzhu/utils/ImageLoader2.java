/*
 * Hands an image source (a File, a URL string or an int resource id) to Glide and binds the
 * decoded result into an ImageView. The methods differ only in how they scale: fitCenter,
 * centerCrop, a fixed override size, or CenterCrop followed by RoundedCorners. Each call is
 * independent and keeps no state, and loadSizedImage just forwards to loadUrlSized. Some methods
 * start the request from the application context and others from the caller's context, which Glide
 * uses to decide which lifecycle the request follows.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Every loader returns without starting a request when imageView is null. All of them except
 * loadUrlBlurred pass the same resource id to placeholder and error.
 */
public class ImageLoader2 {

    /**
     * context is not null-checked here, so it must be non-null or getApplicationContext throws.
     */
    public static void loadFileImage(Context context, File file, ImageView imageView) {
        if (imageView == null) return;
        // fitCenter scales the whole image to fit inside the view and keeps its aspect ratio.
        // Because error reuses the placeholder id, a failed load looks the same as one still in
        // progress.
        Glide.with(context.getApplicationContext())
                .load(file)
                .placeholder(2131100894)
                .fitCenter().error(2131100894)
                .into(imageView);
    }


    public static void loadUrlImage(Context context, String url, ImageView imageView) {
        if (imageView == null || context == null) return;
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(2131100894)
                .fitCenter().error(2131100894)
                .into(imageView);
    }
    /**
     * Same as loadUrlImage except for centerCrop, which fills the view and trims whatever
     * overflows.
     */
    public static void loadUrlCrop(Context context, String url,  ImageView imageView) {
        if (imageView == null || context == null) return;
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(2131100894)
                .centerCrop().error(2131100894)
                .into(imageView);
    }
    public static void loadUrlSized(Context context, String url,
                                    ImageView imageView, int w, int h) {
        if (imageView == null || context == null) return;
        // A view that has not been measured yet often reports 0, so a call with w or h of 0 starts
        // no request and the view keeps what it already showed.
        if (w <= 0 || h <= 0) return;
        // override makes Glide decode at w by h pixels instead of the view's measured size, and
        // centerCrop then fills the view from that bitmap.
        Glide.with(context.getApplicationContext())
                .load(url)
                .override(w, h)
                .placeholder(2131100894)
                .centerCrop().error(2131100894)
                .into(imageView);
    }
    /**
     * context is used as given rather than its application context, and it is never checked.
     * radius goes straight into RoundedCorners.
     */
    public static void loadResourceRounded(Context context, int url,int radius,
                                             ImageView imageView) {
        if (imageView == null) return;
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped bitmap
        // that matches the view's bounds.
        RequestOptions options = new RequestOptions()
                .error(2131100894)
                .transform(new CenterCrop(), new RoundedCorners(radius));
        // url is an int here, so Glide treats it as a drawable resource id rather than as a URL.
        Glide.with(context)
                .load(url)
                .placeholder(2131100894)
                .apply(options)
                .error(2131100894)
                .into(imageView);
    }


    /**
     * This passes a fixed 10 to RoundedCorners and uses the caller's context.
     */
    public static void loadFileBlurred(Context context,File file,ImageView imageView) {
        if (imageView == null) return;
        // skipMemoryCache(false) leaves the memory cache on. DiskCacheStrategy.ALL caches both the
        // source and the transformed result on disk, and dontAnimate shows the image without the
        // default fade.
        RequestOptions options = new RequestOptions()
                .error(2131100894)
                .skipMemoryCache(false)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCorners(10));
        Glide.with(context)
                .load(file)
                .placeholder(2131100894)
                .apply(options)
                .error(2131100894)
                .into(imageView);
    }
    /**
     * Same steps as loadResourceRounded, but with a URL string; context is used as given and is
     * not checked.
     */
    public static void loadUrlRounded(Context context, String url,int radius,
                                                ImageView imageView) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .error(2131100894)
                .transform(new CenterCrop(), new RoundedCorners(radius));
        Glide.with(context)
                .load(url)
                .placeholder(2131100894)
                .apply(options)
                .error(2131100894)
                .into(imageView);
    }
    /**
     * This passes 25 to RoundedCorners, uses the application context, and uses three different resource ids.
     */
    public static void loadUrlBlurred(Context context, String url,
                                      ImageView imageView) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .error(2131100866)
                .skipMemoryCache(false)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCorners(25));
        // The builder's error call comes after apply(options), so it replaces the error id set in
        // the options above.
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(2131100867)
                .apply(options)
                .error(2131100894)
                .into(imageView);
    }



    /**
     * Second name for loadUrlSized, so the same null and size checks apply.
     */
    public static void loadSizedImage(Context context, String url, ImageView imageView, int w, int h) {
        loadUrlSized(context, url, imageView, w, h);
    }
}
