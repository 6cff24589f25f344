/*
 * Loads each browser page with Glide and draws a text watermark into its lower-right corner before
 * showing it. The watermark is a layout inflated with the given name and rendered to a bitmap. It
 * is scaled by the ratio of image width to screen width and drawn over a copy of the loaded
 * bitmap. The composed bitmap goes to the ImageView and to the shared preload cache under the page
 * URL. If composing throws, the unmarked bitmap is shown and cached instead.
 */
package com.daltetec.com.xichuangzhu.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.maning.imagebrowserlibrary.ImageEngine;

import java.util.WeakHashMap;

public class WatermarkImageLoader implements ImageEngine {

    /**
     * The loading view is hidden on both failure and success; returning false from the listener
     * lets Glide still deliver the bitmap to the target below.
     */
    @Override
    public void loadImage(final Context context, final String url, final ImageView imageView, final View loadingView, final String name, final WeakHashMap<String, Bitmap> thumbPreloadCache) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            View layout = LayoutInflater.from(context).inflate(R.layout.layout_v2_watermark, null);
                            TextView tv = layout.findViewById(R.id.drawText);
                            tv.setText(name);
                            // An unspecified spec lets the layout take its natural size, which
                            // then fixes the size of the watermark bitmap.
                            int specNoSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            layout.measure(specNoSize, specNoSize);
                            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                            layout.setDrawingCacheEnabled(true);
                            layout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            Bitmap tvb = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas mcanvas = new Canvas(tvb);
                            layout.draw(mcanvas);
                            if (!(resource==null||resource.isRecycled()||tvb==null||tvb.isRecycled())){
                                int bwidth = resource.getWidth();
                                int bheight = resource.getHeight();
                                int owidth = tvb.getWidth();
                                int oheight = tvb.getHeight();
                                LogUtils.e("ww--" + bwidth + "==" + bheight + "==" + owidth + "==" + oheight);
                                if (!(bwidth<=0||bheight<=0||owidth<=0||oheight<=0)){
                                    // Keeps the watermark at the share of the image it would take
                                    // of the screen: a 2160px-wide image on a 1080px screen gives
                                    // scale 2, so a 200x60 watermark becomes 400x120 and is drawn
                                    // at (1760, height - 120).
                                    float destScale = bwidth / ((float) ScreenUtils.getScreenWidth(context));
                                    // scaleBitmap recycles tvb, so only tempb and the sizes read
                                    // above may be used after this line.
                                    Bitmap tempb = scaleBitmap(tvb, destScale);
                                    int tswidth = (int) (owidth * destScale);
                                    int tsheight = (int) (destScale * oheight);
                                    LogUtils.e("wwnew--" + bwidth + "==" + bheight + "==" + tswidth + "==" + tsheight);
                                    // Composing onto a new bitmap leaves the Glide-supplied
                                    // resource unchanged.
                                    Bitmap newImg = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
                                    Canvas cv = new Canvas(newImg);
                                    //在 0，0坐标开始画入bg
                                    cv.drawBitmap(resource, 0, 0, null);
                                    //在右下角画入水印
                                    cv.drawBitmap(tempb, bwidth - tswidth, bheight - tsheight, null);
                                    cv.save();
                                    cv.restore();
                                    imageView.setImageBitmap(newImg);
                                    if (thumbPreloadCache != null) {
                                        // The cache holds the watermarked bitmap, keyed by the
                                        // same URL the browser passed in.
                                        thumbPreloadCache.put(url, newImg);
                                    }
                                    return;
                                }
                            }

                        }catch (Exception ex){
                            // Fallback for any exception during composition: the plain image is
                            // shown and cached.
                            if (imageView != null) {
                                imageView.setImageBitmap(resource);
                            }
                            if (thumbPreloadCache != null) {
                                thumbPreloadCache.put(url, resource);
                            }
                        }
                    }
                });
    }

    /**
     * 等比缩放当前图片
     * @param srcBitmap 被缩放的图片bitmap
     * @param scale 缩放比例（如小于1为缩小）
     * @return 操作之后的新图片bitmap
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap, float scale){
        if(srcBitmap == null){
            return null;
        }
        int srcHeight = srcBitmap.getHeight();
        int srcWidth = srcBitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap destBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, matrix, false);
        // The source is recycled once the scaled copy exists, so callers must not draw it again;
        // null is returned only for a null source.
        if (!srcBitmap.isRecycled()){
            srcBitmap.recycle();
        }
        return destBitmap;
    }

}
