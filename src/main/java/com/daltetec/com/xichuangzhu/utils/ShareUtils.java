/*
 * Wraps Umeng share calls that send a resource image, a bitmap, a view screenshot, an image path,
 * a web page or a video to one platform from an Activity. Each public method builds a UMImage,
 * UMWeb or UMVideo, attaches it to a ShareAction for the chosen platform together with a listener
 * whose callbacks are all empty, and calls share. Success, failure and cancellation are therefore
 * not reported back to the caller. The alpha-preserving bitmap path first writes a PNG into the
 * app cache and makes a thumbnail whose longer side is scaled to 200 px.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;

public class ShareUtils {

    /**
     * The five share targets, in this order.
     */
    public static final SHARE_MEDIA[] SHARE_PLATFORMS = {
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE};

    public static void shareImageResource(SHARE_MEDIA platform, Activity activity, int iconResId) {
        UMImage image = new UMImage(activity, iconResId);
        // The thumbnail is decoded from the same drawable resource as the shared image.
        image.setThumb(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), iconResId)));
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withMedia(image).share();
    }

    public static void shareBitmap(SHARE_MEDIA platform, Activity activity, Bitmap image) {
        // The default path shares the in-memory bitmap directly, without writing a PNG.
        shareBitmapWithOptions(platform, activity, image, false);
    }

    public static void shareBitmapWithOptions(SHARE_MEDIA platform, Activity activity, Bitmap image, boolean preserveAlpha) {
        UMImage pic;
        if (preserveAlpha) {
            // A PNG file keeps transparency, which JPEG cannot store. If the file cannot be
            // written, the in-memory bitmap is used instead.
            File sharedImage = saveBitmapToCache(activity, image, true);
            if (sharedImage != null) {
                pic = new UMImage(activity, sharedImage);
            } else {
                pic = new UMImage(activity, image);
            }
            // Any Throwable from setting the compression fields is ignored, and the share goes
            // ahead with the image as already configured.
            try {
                pic.compressStyle = UMImage.CompressStyle.QUALITY;
                pic.compressFormat = Bitmap.CompressFormat.PNG;
            } catch (Throwable ignored) {
            }
            // When the source bitmap is recycled or has no size, no thumbnail is set.
            Bitmap thumb = scaleThumbnail(image);
            if (thumb != null) {
                pic.setThumb(new UMImage(activity, thumb));
            }
        } else {
            pic = new UMImage(activity, image);
            // This path uses the full-size bitmap as its own thumbnail, without scaling.
            pic.setThumb(new UMImage(activity, image));
        }

        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withMedia(pic).share();
    }

    public static void shareViewScreenshot(SHARE_MEDIA platform, Activity activity, View view,
                                           int extraBottomHeight) {
        // Content measuring is requested only when the activity is an XCZBaseFragmentActivity with
        // screenShotMeasureContent set. Every other activity passes false.
        Bitmap captured = ViewCaptureUtils.captureViewWithFooter(activity, view, extraBottomHeight,
                activity instanceof XCZBaseFragmentActivity
                        && ((XCZBaseFragmentActivity) activity).screenShotMeasureContent);
        UMImage pic = new UMImage(activity, captured);
        pic.setThumb(new UMImage(activity, captured));

        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withMedia(pic).share();
    }

    public static void shareImageFile(SHARE_MEDIA platform, Activity activity, String imagePath) {
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withMedia(new UMImage(activity, imagePath)).share();
    }

    public static void shareWebPage(SHARE_MEDIA platform, Activity activity, String targetUrl,
                                    String iconPath, String title, String description) {
        // Only a null URL stops the share, and it does so silently. A null title, icon path or
        // description still goes to the SDK.
        if (targetUrl == null) {
            return;
        }
        UMWeb web = new UMWeb(targetUrl);
        web.setTitle(title);
        web.setThumb(new UMImage(activity, iconPath));
        web.setDescription(description);

        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withMedia(web).share();
    }

    private static Bitmap scaleThumbnail(Bitmap image) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        float maxEdge = 200f;
        // The longer side is scaled to 200 and smaller images are enlarged. For example, 1000x500
        // gives scale 0.2 and 200x100, while 100x50 gives scale 2 and also 200x100.
        float scale = Math.min(maxEdge / width, maxEdge / height);
        // The minimum of 1 keeps very thin images valid. For example, 4000x4 gives a height of
        // 0.2, which rounds to 0 and is raised to 1.
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        try {
            return Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void shareVideo(SHARE_MEDIA platform, Activity activity, String videoUrl,
                                  String thumbUrl, String title, String description) {
        // As with web pages, only a null video URL stops the share.
        if (videoUrl == null) {
            return;
        }
        UMVideo video = new UMVideo(videoUrl);
        video.setTitle(title);
        video.setThumb(new UMImage(activity, thumbUrl));
        video.setDescription(description);

        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withMedia(video).share();
    }

    private static File saveBitmapToCache(Activity activity, Bitmap image, boolean preserveAlpha) {
        if (activity == null || image == null || image.isRecycled()) {
            return null;
        }

        File dir = new File(activity.getCacheDir(), "share");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        // Files are named by the current millisecond, so two saves in the same millisecond write
        // to one file. Nothing in the code shown deletes these files.
        File output = new File(dir, "share_" + System.currentTimeMillis() + (preserveAlpha ? ".png" : ".jpg"));
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(output);
            // For JPEG, 100 is the highest quality. PNG is lossless, so the quality value has no
            // effect on it.
            image.compress(preserveAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            // The finally block still closes the stream after this return. Any exception falls
            // through to the null return below.
            return output;
        } catch (Exception ignored) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
