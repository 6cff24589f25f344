/*
 * Image loader passed to the browser: it fetches a URL as a bitmap, hides the progress view
 * whether the load fails or succeeds, and paints a text watermark in the bottom-right corner. The
 * watermark is a layout inflated off-screen with the mark text, then measured, drawn into its own
 * bitmap and scaled by the ratio of image width to screen width. It therefore takes the same share
 * of the image width at any resolution. The combined bitmap is set on the ImageView and stored in
 * the shared cache under the URL; if any exception occurs, the plain bitmap is used instead.
 */
package com.daltetec.com.xichuangzhu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.j.n;
import com.bumptech.glide.request.j.p;
import com.bumptech.glide.request.k.f_2;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.WeakHashMap;

public class WatermarkImageLoader implements com.maning.imagebrowserlibrary.b {


    @Override
    public void a(final Context context, final String imageUrl, final ImageView imageView, final View progressView, final String mark, final WeakHashMap<String, Bitmap> imgCache) {
        // 加载原图
        c_2.e(context).c().a(imageUrl)
                .b(new com.bumptech.glide.request.f_2<Bitmap>() {
                    // Both callbacks do the same thing: hide the progress view and return false.
                    @Override
                    public boolean a(@Nullable GlideException e, Object model, p<Bitmap> target, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Bitmap resource, Object model, p<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        return false;
                    }
                }).b(new n<Bitmap>() {
            // Receives the loaded bitmap; all the watermark work sits in the try, so any failure
            // falls back to the catch.
            @Override
            public void a(Bitmap resource, f_2<? super Bitmap> transition) {

                try {
                    View markView = LayoutInflater.from(context)
                            .inflate(R.layout.mark_view, null);
                    TextView markTxt = markView.findViewById(R.id.mark_txt);
                    markTxt.setText(mark);
                    // UNSPECIFIED specs let the view take its natural size from the text, and
                    // layout applies that size, so getWidth and getHeight below return the
                    // measured values.
                    markView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    markView.layout(0, 0, markView.getMeasuredWidth(), markView.getMeasuredHeight());
                    markView.setDrawingCacheEnabled(true);
                    markView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap markBitmap = Bitmap.createBitmap(markView.getWidth(), markView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas markCanvas = new Canvas(markBitmap);
                    markView.draw(markCanvas);

                    // These early returns, and the size check below, leave both the ImageView and
                    // the cache untouched.
                    if (resource == null || resource.isRecycled() || markBitmap == null || markBitmap.isRecycled()) {
                        return;
                    }

                    int originWidth = resource.getWidth();
                    int originHeight = resource.getHeight();
                    int markWidth = markBitmap.getWidth();
                    int markHeigth = markBitmap.getHeight();
                    LogUtils.log("ww--" + originWidth + "==" + originHeight+ "=="+markWidth+"=="+markHeigth);

                    if (originWidth <= 0 || originHeight <= 0 || markWidth <= 0 || markHeigth <= 0) {
                        return;
                    }

                    // Example: a 2160-pixel-wide image on a 1080-pixel screen gives 2.0, so a
                    // 200x60 mark becomes 400x120 and, on a 2160x1440 image, is drawn at (1760,
                    // 1320).
                    float sRatio = originWidth / (float) ScreenUtils.getScreenWidth(context);
                    // scaleBitmap recycles markBitmap, so only scaleBitmap is drawn after this.
                    Bitmap scaleBitmap = scaleBitmap(markBitmap, sRatio);
                    int width = (int) (markWidth * sRatio);
                    int height = (int) (markHeigth * sRatio);
                    LogUtils.log("wwnew--" + originWidth + "==" + originHeight+ "=="+ width+"=="+height);
                    // 创建合成后的图片
                    Bitmap bitmap = Bitmap.createBitmap(originWidth, originHeight,
                            Bitmap.Config.ARGB_8888);
                    // Drawing goes into a new bitmap of the image's size, so resource itself is
                    // not changed.
                    Canvas canvas = new Canvas(bitmap);
                    // 画原图
                    canvas.drawBitmap(resource, 0, 0, null);
                    // 画水印
                    canvas.drawBitmap(scaleBitmap, originWidth - width, originHeight - height, null);
                    canvas.save();
                    canvas.restore();

                    imageView.setImageBitmap(bitmap);
                    // The watermarked bitmap is cached under the requested URL.
                    imgCache.put(imageUrl, bitmap);
                } catch (Exception e) {
                    // Fallback shows and caches the plain bitmap, with no watermark.
                    imageView.setImageBitmap(resource);
                    imgCache.put(imageUrl, resource);
                }
            }
        });
    }

    /**
     * Returns a copy scaled by ratio on both axes and recycles origin, so callers must not use
     * origin afterwards; null input returns null.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

}
