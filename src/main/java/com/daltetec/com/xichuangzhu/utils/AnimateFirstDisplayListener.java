/*
 * Image-loader listener, used through its single shared instance, that sets center-crop scaling on
 * the target ImageView at start, failure and completion. It fades a bitmap in only the first time
 * its URI completes. The URI list is the only state, and every view served by the instance shares
 * it, so a URI already faded in for one view shows instantly in another.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Image loading listener for UILimageLoader that makes nice effect of image showing by <br />
 * displaying image from transparency to opacity
 *
 * @see AnimateFirstDisplayListener#onLoadingComplete(String, View, Bitmap)
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    public static AnimateFirstDisplayListener instance = new AnimateFirstDisplayListener();

    /**
     * Synchronized because load callbacks for many views run through this one instance.
     */
    List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    private AnimateFirstDisplayListener() {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The view must be an ImageView, since it is cast without a check.
        ImageView iv = (ImageView) view;
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ImageView iv = (ImageView) view;
        if(iv!=null){
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap or view skips both the scaling and the fade, and the URI is not recorded,
        // so a later successful load still animates.
        if (loadedImage == null || view == null)
            return;
        ImageView iv = (ImageView) view;
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        boolean firstDisplay = !displayedImages.contains(imageUri);
        if (firstDisplay) {
            FadeInBitmapDisplayer.animate(iv, 500);
            displayedImages.add(imageUri);
        }
    }

}
