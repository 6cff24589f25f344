/*
 * Renders views into bitmaps, can extend them with a white footer that carries a logo (and in one
 * layout a text caption), and saves the results off the main thread. captureView and
 * captureWithFooter draw the view themselves through drawViewUntransformed. decorateBitmap, and
 * captureViewWithFooter with recycleSrc set, take the source from DrawingCacheCapture instead.
 * Type 1 adds an 80px band with a logo near the bottom-right corner. Type 2, handled only by
 * captureWithFooter and decorateBitmap, adds a taller band with a centered logo and caption, and
 * other values leave the capture as it is. Saving goes through saveBitmap to the JPG task, which
 * shows a loading dialog and reports the outcome with a toast.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.picturer.ImageExt;

public class ViewCaptureUtils {
    /**
     * The view must already be laid out, since a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    private static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        // Sized to the view's own bounds; unlike captureWithFooter, content scrolled outside those
        // bounds is not included.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawViewUntransformed(view, canvas);
        return bitmap;
    }

    /**
     * 图片保存为JPG格式
     *
     * @param ctx
     */
    public static void saveBitmapAsJpg(final Context ctx, final Bitmap image) {
        // The dialog is created on the caller's thread and shown in onPreExecute, which runs on
        // the main thread before doInBackground starts; onPostExecute dismisses it.
        final LoadingDialog2 dialog = new LoadingDialog2(ctx, "正在保存...");
        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(ctx, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(ctx, "保存成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected String doInBackground(String... params) {

                // An empty string is the failure signal read by onPostExecute, and any path that
                // reaches saveImage returns "success".
                if (ctx == null) return "";
                if (image == null) return "";
                // The name joins the current time in milliseconds to a fixed suffix, so saves made
                // in different milliseconds get distinct names. The quality passed is 100.
                ImageExt.saveImage(image, ctx, System.currentTimeMillis() + "IMG.jpg", null, 100);
                return "success";

            }

            @Override
            protected void onPreExecute() {
                dialog.show();
            }
        }.execute();

    }

    private static void drawViewUntransformed(View view, Canvas c) {
        // The four transform values are saved, reset to identity for the draw and restored in the
        // finally block, so the view on screen keeps its scale and offset even if draw throws.
        float oldScaleX = view.getScaleX();
        float oldScaleY = view.getScaleY();
        float oldTranslationX = view.getTranslationX();
        float oldTranslationY = view.getTranslationY();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        try {
            view.draw(c);
        } finally {
            view.setScaleX(oldScaleX);
            view.setScaleY(oldScaleY);
            view.setTranslationX(oldTranslationX);
            view.setTranslationY(oldTranslationY);
        }
    }

    /**
     * 合并两个bitmap
     *
     * @param bitmap1
     * @param bitmap2
     * @return
     */
    public static Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        // A null or recycled input returns null instead of failing during drawing.
        if (bitmap1 == null || bitmap1.isRecycled()) return null;
        if (bitmap2 == null || bitmap2.isRecycled()) return null;
        Bitmap combined;

        int width = bitmap1.getWidth();
        // The output takes bitmap1's size, and bitmap2 is centered using integer division. For
        // example, 1080×1920 and 200×200 give an offset of (440, 860), and a bitmap2 larger than
        // bitmap1 gets a negative offset and is clipped.
        int height = bitmap1.getHeight();

        int width2 = bitmap2.getWidth();
        int height2 = bitmap2.getHeight();
        LogUtils.e("ww--" + width + "==" + height + "==" + width2 + "==" + height2);

        combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);

        canvas.drawBitmap(bitmap1, 0f, 0f, null);
        canvas.drawBitmap(bitmap2, (width - width2) / 2, (height - height2) / 2, null);

        canvas.save();
        canvas.restore();
        return combined;
    }

    public static void saveBitmap(Context context, Bitmap bitmap) {
        // Always saves through saveBitmapAsJpg.
        saveBitmapAsJpg(context, bitmap);
    }

    /**
     * 图片保存为png格式
     *
     * @param ctx
     */
    public static void saveBitmapAsPng(final Context ctx, final Bitmap image) {
        // Same flow as saveBitmapAsJpg; only the file name suffix passed to ImageExt.saveImage
        // differs.
        final LoadingDialog2 dialog = new LoadingDialog2(ctx, "正在保存...");
        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(ctx, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(ctx, "保存成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected String doInBackground(String... params) {

                if (ctx == null) return "";
                if (image == null) return "";

                ImageExt.saveImage(image, ctx, System.currentTimeMillis() + "IMG.png", null, 100);
                return "success";

            }

            @Override
            protected void onPreExecute() {
                dialog.show();
            }
        }.execute();
    }

    public static void captureWithFooter(Context context, View view, int type) {
        if (view == null) return;
        int h = 0;

        // For a ScrollView the height is the sum of its children, so the bitmap covers the whole
        // scrollable content and not just the visible window. Each child is given a white
        // background before drawing.
        if (view instanceof ScrollView) {
            for (int i = 0; i < ((ScrollView) view).getChildCount(); i++) {
                h += ((ScrollView) view).getChildAt(i).getHeight();
                ((ScrollView) view).getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } else {
            h = view.getHeight();
        }
        Bitmap bitmap = null;
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawViewUntransformed(view, canvas);
        if (type == 1) {
            // Type 1 adds an 80px white band. A 1080×1800 capture becomes 1080×1880, and a 120×60
            // logo lands at (920, 1780), 40px in from the right and bottom edges.
            Bitmap bitmap2 = Bitmap.createBitmap(view.getWidth(), h + 80, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap2);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight() + 80, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Bitmap logoBit = BitmapFactory.decodeResource(context.getResources(), 2131232881);
            int right = bitmap2.getWidth() - logoBit.getWidth() - 40;
            int top = bitmap2.getHeight() - logoBit.getHeight() - 40;
            canvas.drawBitmap(logoBit, right, top, null);
            canvas.save();
            canvas.restore();
            bitmap = bitmap2;
        } else if (type == 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap logoBit = ImageLoadUtils.decodeResourceSampled(context, 2131232891,
                    100, 100);
            // Type 2 adds the logo's height plus 200px: the logo's top is 100px below the capture
            // and the caption's baseline is 50px below the logo. With h 2000 and a 100px logo,
            // this gives a 2300px bitmap with the logo at 2100 and the baseline at 2250.
            Bitmap bitmap2 = Bitmap.createBitmap(view.getWidth(), h + logoBit.getHeight() + 200, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap2);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, view.getWidth(), h + logoBit.getHeight() + 200, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);

            int right2 = (bitmap2.getWidth() - logoBit.getWidth()) / 2;
            int top2 = h + 100;
            canvas.drawBitmap(logoBit, right2, top2, null);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(30);//设置字体大小
            Rect bounds = new Rect();
            String str = "西窗烛";
            mPaint.getTextBounds(str, 0, str.length(), bounds);

            // Centers the caption by its measured bounds width at text size 30.
            int right3 = (bitmap2.getWidth() - bounds.width()) / 2;
            int top3 = h + logoBit.getHeight() + 150;
            canvas.drawText("西窗烛", right3, top3, mPaint);

            canvas.save();
            canvas.restore();
            bitmap = bitmap2;
        }
        // Any type other than 1 or 2 saves the plain capture.
        ViewCaptureUtils.saveBitmap(context, bitmap);
    }

    public static void decorateBitmap(final Context ctx, final View view, int type) {
        if (view == null) return;
        Bitmap bitmap = DrawingCacheCapture.capture(view);
        if (bitmap == null) return;
        // h holds the bitmap's width and w its height, and they are used that way below, so the
        // output keeps the captured width.
        int h = bitmap.getWidth();
        int w = bitmap.getHeight();

        Canvas canvas = null;

        if (type == 1) {
            Bitmap bitmap2 = Bitmap.createBitmap(h, w + 80, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap2);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight() + 80, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Bitmap logoBit = BitmapFactory.decodeResource(ctx.getResources(), 2131232881);
            int w2 = bitmap2.getWidth() - logoBit.getWidth() - 40;
            int h2 = bitmap2.getHeight() - logoBit.getHeight() - 40;
            canvas.drawBitmap(logoBit, w2, h2, null);
            canvas.save();
            canvas.restore();
            // The source is recycled once it has been copied into bitmap2, since only bitmap2 is
            // saved; type 2 does the same. For other types the capture itself is saved without
            // recycling.
            bitmap.recycle();
            bitmap = bitmap2;
        } else if (type == 2) {
            Bitmap logoBit = ImageLoadUtils.decodeResourceSampled(ctx, 2131232891,
                    100, 100);
            Bitmap bitmap2 = Bitmap.createBitmap(h, w + logoBit.getHeight() + 200, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap2);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, h, w + logoBit.getHeight() + 200, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);

            int w2 = (bitmap2.getWidth() - logoBit.getWidth()) / 2;
            int h2 = w + 100;
            canvas.drawBitmap(logoBit, w2, h2, null);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(30);//设置字体大小
            Rect mBounds = new Rect();
            String str = "西窗烛";
            mPaint.getTextBounds(str, 0, str.length(), mBounds);

            int w3 = (bitmap2.getWidth() - mBounds.width()) / 2;
            int h3 = w + logoBit.getHeight() + 150;
            canvas.drawText("西窗烛", w3, h3, mPaint);

            canvas.save();
            canvas.restore();
            bitmap.recycle();
            bitmap = bitmap2;
        }
        ViewCaptureUtils.saveBitmap(ctx, bitmap);

    }

    /**
     * 返回截图后的Bitmap
     */
    public static Bitmap captureViewBitmap(Context context, View view, int type) {
        // Passes recycleSrc false, so the capture comes from captureView and is never recycled
        // here.
        return captureViewWithFooter(context, view, type, false);
    }

    /**
     * @param recycleSrc true - 用 DrawingCacheCapture 截图，加底部后回收原图
     */
    public static Bitmap captureViewWithFooter(Context context, View view, int type, boolean recycleSrc) {
        if (view == null) return null;
        Bitmap bitmap;
        if (recycleSrc) {
            // With recycleSrc false, the captureView bitmap is never recycled here: for type 1 it
            // is only copied into the footer bitmap, and otherwise it is the return value.
            bitmap = DrawingCacheCapture.capture(view);
        } else {
            bitmap = captureView(view);
        }
        if (bitmap == null) return null;
        Canvas canvas = null;
        // Only type 1 adds a footer here, and every other type returns the raw capture, so type 2
        // gets no logo or caption.
        if (type == 1) {
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + 80, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap2);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight() + 80, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Bitmap logoBit = BitmapFactory.decodeResource(context.getResources(), 2131232881);
            int w2 = bitmap2.getWidth() - logoBit.getWidth() - 40;
            int h2 = bitmap2.getHeight() - logoBit.getHeight() - 40;
            canvas.drawBitmap(logoBit, w2, h2, null);
            if (recycleSrc) {
                bitmap.recycle();
            }
            return bitmap2;
        }
        return bitmap;
    }
}
