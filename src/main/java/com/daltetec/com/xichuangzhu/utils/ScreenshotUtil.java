/*
 * Turns laid-out Android views into bitmaps for sharing and saving. It can add a white strip below
 * the capture that holds either a drawable badge or a centred QR-code image with a caption.
 * saveBitmapView captures the full height of a ScrollView's children, then writes a PNG on an
 * AsyncTask to the path from FileUtils.getXczDbPath, asks the media scanner to index it and
 * reports the outcome by toast. viewToBitmap returns the capture to callers such as ShareUtil
 * instead of saving it. toConformBitmap stacks three bitmaps vertically and zoomImage rescales
 * one. Sizes come from getWidth and getHeight, so a view with zero width or height makes
 * Bitmap.createBitmap throw.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Function: 生产截屏工具类
 */

public class ScreenshotUtil {

    /**============================ 截屏 ===========================*/

    /**
     * view 转Bitmap  不包含头尾
     */
    public static Bitmap viewToBitmap(final Context mContext,View view, int isAdd) {
        // Only the view's current on-screen size is captured, so a ScrollView yields just its
        // visible viewport here.
        Bitmap screenshot=Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        //利用bitmap生成画布
        Canvas canvas=new Canvas(screenshot);
        //把view中的内容绘制在画布上
        view.draw(canvas);

        // Any isAdd other than 1 returns the plain capture unchanged.
        Bitmap nbitmap =screenshot;
        // The canvas grows by 80 px and the badge is pinned 40 px from the right and bottom edges;
        // e.g. a 1080x1920 view with a 100x60 badge gives 1080x2000, and the badge is drawn at
        // (940, 1900), so its top 20 px overlap the capture.
        if(isAdd==1){
            //添加底部 推荐内容
            nbitmap=Bitmap.createBitmap(view.getWidth(), view.getHeight()+80, Bitmap.Config.ARGB_8888);
            Canvas ncanvas = new Canvas(nbitmap);
            Paint paint1 = new Paint();
            paint1.setColor(Color.WHITE);
            // 指定图片底色
            ncanvas.drawRect(0, 0, nbitmap.getWidth(), nbitmap.getHeight()+80, paint1);
            // The capture is drawn after the white fill, so transparent pixels of the view come
            // out white instead of transparent.
            ncanvas.drawBitmap(screenshot, 0, 0, null);
            Bitmap ibitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xcz_lg);
            // 把新绘制的bitmap绘制到画布中
            ncanvas.drawBitmap(ibitmap,nbitmap.getWidth()- ibitmap.getWidth()-40, nbitmap.getHeight()-ibitmap.getHeight()-40, null);
        }

        return nbitmap;
    }

    /**
     * 保存scrollview为 bitmap 竖
     */
    public static void saveBitmapView(final Context mContext, View view, int isAdd) {
        // A null view does nothing, and no toast is shown.
        if (view != null) {
            int h = 0; // 获取真实高度
            // For a ScrollView, the children's heights are summed so the bitmap covers the whole
            // scrolled content rather than the viewport. Each child is given a white background so
            // empty areas are not transparent in the PNG.
            if (view instanceof ScrollView) {
                ScrollView mScrollView = (ScrollView) view;
                for (int i = 0; i < mScrollView.getChildCount(); i++) {
                    h += mScrollView.getChildAt(i).getHeight();
                    mScrollView.getChildAt(i).setBackgroundColor(
                            Color.parseColor("#ffffff"));
                }
            } else {
                // Other views are captured at their visible height only.
                h = view.getHeight();
            }

            Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);

            Bitmap nbitmap =screenshot;
            // Mode 1 builds the same badge strip as viewToBitmap, using the full content height h.
            if(isAdd==1){
                //添加底部 推荐内容
                nbitmap=Bitmap.createBitmap(view.getWidth(), h+80, Bitmap.Config.ARGB_8888);
                Canvas ncanvas = new Canvas(nbitmap);
                Paint paint1 = new Paint();
                paint1.setColor(Color.WHITE);
                // 指定图片底色
                ncanvas.drawRect(0, 0, nbitmap.getWidth(), nbitmap.getHeight()+80, paint1);
                ncanvas.drawBitmap(screenshot, 0, 0, null);
                Bitmap ibitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xcz_lg);
                // 把新绘制的bitmap绘制到画布中
                ncanvas.drawBitmap(ibitmap,nbitmap.getWidth()- ibitmap.getWidth()-40, nbitmap.getHeight()-ibitmap.getHeight()-40, null);
                // A save followed at once by restore leaves the canvas state as it was.
                ncanvas.save(Canvas.ALL_SAVE_FLAG);
                ncanvas.restore();
            }else if(isAdd==2){
                //添加 添加二维码
                //设置缩放比例
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap ibitmap = ImageLoadUtils.compressImage(mContext, R.drawable.xczqr_code,100,100);
                // The strip is the QR height plus 200 px. The QR image starts 100 px below the
                // capture, and the caption baseline sits 50 px below the QR image. E.g. h=1500 and
                // a 100 px QR image give a bitmap 1800 tall, the QR image at y 1600 to 1700 and
                // the baseline at 1750.
                nbitmap=Bitmap.createBitmap(view.getWidth(), h+ibitmap.getHeight()+200, Bitmap.Config.ARGB_8888);
                Canvas ncanvas = new Canvas(nbitmap);
                Paint paint1 = new Paint();
                paint1.setColor(Color.WHITE);
                // 指定图片底色
                ncanvas.drawRect(0, 0,view.getWidth(),ibitmap.getHeight()+h+200, paint1);
                ncanvas.drawBitmap(screenshot, 0, 0, null);
                // The QR image is centred horizontally with x = (width - qrWidth) / 2.
                ncanvas.drawBitmap(ibitmap, (nbitmap.getWidth()-ibitmap.getWidth())/2,h+100, null);

                Paint paint3 = new Paint();
                paint3.setColor(Color.BLACK);
                paint3.setTextSize(30);
                Rect rect3=new Rect();
                // The text bounds are measured so the caption can be centred. drawText takes x as
                // the left edge and y as the baseline.
                paint3.getTextBounds("西窗烛",0,3,rect3);
                ncanvas.drawText("西窗烛",(nbitmap.getWidth()-rect3.width())/2,ibitmap.getHeight()+h+150, paint3);

                ncanvas.save(Canvas.ALL_SAVE_FLAG);
                ncanvas.restore();

            }

            // A final copy is made so the anonymous AsyncTask can capture the bitmap.
            final Bitmap nbm = nbitmap;

            final LoadingDialog loadingDialog = new LoadingDialog(mContext);
            // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
            // thread, so the dialog and toasts are only touched from the main thread.
            final AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                }
                @Override
                protected String doInBackground(String... params) {
                    // The millisecond timestamp keeps successive saves from overwriting each
                    // other.
                    String fileName = "xcz_" + System.currentTimeMillis() + ".png";
                    // The directory path is joined directly to the name, so it must already end
                    // with a separator.
                    String filePath = FileUtils.getXczDbPath() + fileName;
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // An empty string is the failure signal checked in onPostExecute.
                        return "";
                    }
                    if (null != out) {
                        try {
                            // PNG is lossless, so the quality value 100 is ignored.
                            boolean saved = nbm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            // The stream is flushed and closed before the result is checked, so a
                            // failed encode still releases the file.
                            if (!saved) {
                                return "";
                            }
                        } catch (IOException e) {
                            return "";
                        }
                    }
                    // 通知相册扫描新文件
                    mContext.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                            + filePath)));
                    // A non-empty path tells onPostExecute the save succeeded, after the media
                    // scan broadcast has been sent.
                    return filePath;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // Both null and "" count as failure.
                    if (TextUtils.isEmpty((s))) {
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // No parameters are passed, and doInBackground ignores its params.
            asyncTask.execute();
        }
    }

    /**
     * 竖向拼接三张图片
     */
    public static Bitmap toConformBitmap(Bitmap head, Bitmap kebiao, Bitmap san) {
        // Only head is null-checked. A null kebiao or san throws NullPointerException on getWidth.
        if (head == null) {
            return null;
        }
        int headWidth = head.getWidth();
        int kebianwidth = kebiao.getWidth();
        int fotwid = san.getWidth();
        int heiWidth = head.getHeight();
        int kebiaoheight = kebiao.getHeight();
        int sanheight = san.getHeight();

        // The output width comes from the middle bitmap and the height is the sum of all three.
        // E.g. head 800x200, kebiao 1000x1200 and san 900x300 give 1000x1700. Parts wider than the
        // middle bitmap are clipped on the right.
        Bitmap bmp = Bitmap.createBitmap(kebianwidth, heiWidth + kebiaoheight
                + sanheight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        // 第二、三个参数 ：代表的是你从哪个地方开始画该图片
        cv.drawBitmap(head, 0, 0, null);
        // 头部宽度不足时用白色补齐
        if (headWidth < kebianwidth) {
            // The white filler covers the gap to the right of a narrower head. In the example
            // above it is 200x200 at x=800.
            System.out.println("绘制头");
            Bitmap ne = Bitmap.createBitmap(kebianwidth - headWidth,
                    heiWidth, Bitmap.Config.ARGB_8888);
            Canvas newCan = new Canvas(ne);
            newCan.drawColor(Color.WHITE);
            cv.drawBitmap(ne, headWidth, 0, null);
        }
        // 第二、三个参数 ：代表的是你从哪个地方开始画该图片
        cv.drawBitmap(kebiao, 0, heiWidth, null);
        // The third image starts just below the middle one, at y = head height + middle height
        // (1400 in the example above).
        cv.drawBitmap(san, 0, heiWidth + kebiaoheight, null);
        // 底部宽度不足时用白色补齐
        if (fotwid < kebianwidth) {
            // The footer filler covers the gap to the right of a narrower third image. In the
            // example above it is 100x300 at (900, 1400).
            System.out.println("绘制");
            Bitmap ne = Bitmap.createBitmap(kebianwidth - fotwid, sanheight,
                    Bitmap.Config.ARGB_8888);
            Canvas newCan = new Canvas(ne);
            newCan.drawColor(Color.WHITE);
            cv.drawBitmap(ne, fotwid, heiWidth + kebiaoheight, null);
        }
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        // All three inputs are recycled, so callers must not draw or read them after this returns.
        head.recycle();
        kebiao.recycle();
        san.recycle();
        return bmp;
    }
    // 缩放图片方法
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight)
    {
        // 获取图片大小
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建一个matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // The scale factors are independent, so the aspect ratio is not kept. E.g. 200x100 scaled
        // to 100x100 gives 0.5 and 1.0.
        float scaleHeight = ((float) newHeight) / height;
        // 对matrix进行缩放
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到图片变换
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
        // With filter set to true, createBitmap smooths while scaling. The result is about
        // newWidth x newHeight after int truncation.
        return bitmap;
    }
}
