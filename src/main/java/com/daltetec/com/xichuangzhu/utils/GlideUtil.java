/*
 * Wraps Glide loads for network images: into an ImageView with a width suffix on the URL, into an
 * ImageView center-cropped to a fixed size, or into a caller's target.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideUtil {

    public static void displayNet(Context context, ImageView img, String url, int sizeWitdh) {
        RequestOptions myOptions = new RequestOptions()
                .dontAnimate();
        // The width is appended as a query string, e.g. url "a.jpg" with 300 becomes
        // "a.jpg?imageView2/2/w/300".
        String loadurl = url + "?imageView2/2/w/" + sizeWitdh;
        Glide.with(context)
                .load(loadurl)
                .apply(myOptions)
                .into(img);
    }

    public static void displayNet(Context context, ImageView img, String url, int sizeWitdh, int sizeHeight) {
        // Here the URL is loaded unchanged and Glide resizes to exactly width by height, cropping
        // from the center.
        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .override(sizeWitdh, sizeHeight);
        Glide.with(context)
                .load(url)
                .apply(myOptions)
                .into(img);
    }

    public static void displayNet(Context context, String url, SimpleTarget target) {
        // Null or empty URLs return without starting a load, so the target gets no callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestOptions myOptions = new RequestOptions().fitCenter();
        Glide.with(context).load(url)
                .apply(myOptions)
                .into(target);
    }
}
