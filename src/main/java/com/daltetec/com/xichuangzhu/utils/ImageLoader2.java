package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.H_2;
import com.bumptech.glide.load.resource.bitmap.n_2;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Every loader returns without starting a request when imageView is null. All of them except
 * loadUrlBlurred pass the same resource id to B0 and x.
 */
public class ImageLoader2 {

    /**
     * Only imageView is checked, so a null context throws NullPointerException at
     * getApplicationContext.
     */
    public static void loadFileImage(Context context, File file, ImageView imageView) {
        if (imageView == null) return;
        Glide.F(context.getApplicationContext())
                .b(file)
                .B0(2131100894)
                .l().x(2131100894)
                .B1(imageView);
    }


    public static void loadUrlImage(Context context, String url, ImageView imageView) {
        if (imageView == null || context == null) return;
        Glide.F(context.getApplicationContext())
                .i(url)
                .B0(2131100894)
                .l().x(2131100894)
                .B1(imageView);
    }
    public static void loadUrlCrop(Context context, String url,  ImageView imageView) {
        if (imageView == null || context == null) return;
        Glide.F(context.getApplicationContext())
                .i(url)
                .B0(2131100894)
                .B().x(2131100894)
                .B1(imageView);
    }
    public static void loadUrlSized(Context context, String url,
                                    ImageView imageView, int w, int h) {
        if (imageView == null || context == null) return;
        // A non-positive w or h returns before any request, so the view keeps what it showed.
        if (w <= 0 || h <= 0) return;
        Glide.F(context.getApplicationContext())
                .i(url)
                .A0(w, h)
                .B0(2131100894)
                .B().x(2131100894)
                .B1(imageView);
    }
    /**
     * context is used as given rather than its application context, and it is never checked.
     * radius goes straight into H_2.
     */
    public static void loadResourceRounded(Context context, int url,int radius,
                                             ImageView imageView) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .x(2131100894)
                .W0(new n_2(), new H_2(radius));
        Glide.F(context)
                .h(url)
                .B0(2131100894)
                .j(options)
                .x(2131100894)
                .B1(imageView);
    }


    /**
     * This passes a fixed 10 to H_2 and uses the caller's context.
     */
    public static void loadFileBlurred(Context context,File file,ImageView imageView) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .x(2131100894)
                .O0(false)
                .s()
                .r(com.bumptech.glide.load.engine.h_2.a)
                .W0(new n_2(), new H_2(10));
        Glide.F(context)
                .b(file)
                .B0(2131100894)
                .j(options)
                .x(2131100894)
                .B1(imageView);
    }
    public static void loadUrlRounded(Context context, String url,int radius,
                                                ImageView imageView) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .x(2131100894)
                .W0(new n_2(), new H_2(radius));
        Glide.F(context)
                .i(url)
                .B0(2131100894)
                .j(options)
                .x(2131100894)
                .B1(imageView);
    }
    /**
     * This passes 25 to H_2, uses the application context, and uses three different resource ids.
     */
    public static void loadUrlBlurred(Context context, String url,
                                      ImageView imageView) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .x(2131100866)
                .O0(false)
                .s()
                .r(com.bumptech.glide.load.engine.h_2.a)
                .W0(new n_2(), new H_2(25));
        Glide.F(context.getApplicationContext())
                .i(url)
                .B0(2131100867)
                .j(options)
                .x(2131100894)
                .B1(imageView);
    }


}
