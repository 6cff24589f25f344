/*
 * Shares content through the Umeng social SDK. Each overload builds a ShareAction for one
 * platform, attaches one kind of media and registers a listener. The media can be a view
 * screenshot from ScreenshotUtil.viewToBitmap, a web link with a thumbnail, an image from a URL, a
 * drawable resource, a bitmap or a video. The listener toasts on success or error and stays silent
 * on start and cancel. The web and video variants do nothing when their URL is null.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

public class ShareUtil {

    /**
     * Five platforms, in the order Sina, WeChat, WeChat Moments, QQ and Qzone. final fixes only
     * the reference, not the array contents.
     */
    public static final SHARE_MEDIA[] displaylist= new SHARE_MEDIA[]
            {
                    SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                    ,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE
            };

    /**
     * 纯图片分享
     * @param activity
     * @param screenShotView
     */
    public static void share(SHARE_MEDIA share_media, final Activity activity, View screenShotView, int isAdd) {
        // The screenshot is taken on the calling thread while the chain is built, before share()
        // runs. isAdd passes through, so 1 adds the badge strip.
        new ShareAction(activity).setPlatform(share_media)
        .setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }
            // A cancelled share gives the user no feedback.
            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        })
        .withMedia(new UMImage(
                activity, ScreenshotUtil.viewToBitmap(activity, screenShotView,isAdd))).share();
    }


    /**
     * 分享链接 (WEB 链接)
     * @param activity
     * @param targetUrl 链接地址
     * @param userImg really Url
     * @param title 标题
     * @param content 内容
     */
    public static void share(SHARE_MEDIA share_media, final Activity activity, String targetUrl
            , String userImg, String title, String content){
        // A null link skips sharing with no toast. Null title, image or content is passed on as
        // is.
        if (targetUrl!=null) {
            UMWeb umWeb = new UMWeb(targetUrl);
            umWeb.setTitle(title);
            // The thumbnail UMImage is built from the userImg string, which the parameter doc
            // calls a real URL.
            umWeb.setThumb(new UMImage(activity, userImg));
            umWeb.setDescription(content);

            new ShareAction(activity).setPlatform(share_media)
            .setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {}
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onCancel(SHARE_MEDIA platform) {}
            }).withMedia(umWeb)
            .share();
        }
    }

    /**
     * 网络图片分享
     * @param share_media
     * @param activity
     * @param imgurl
     */
    public static void share(SHARE_MEDIA share_media, final Activity activity, String imgurl){
        // The image is passed to UMImage as a string.
        new ShareAction(activity).setPlatform(share_media)
        .setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {}
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        }).withMedia(new UMImage(activity, imgurl)).share();
    }

    /**
     * 资源图片分享
     * @param share_media
     * @param activity
     * @param drawable
     */
    public static void share(SHARE_MEDIA share_media, final Activity activity, int drawable) {

        // drawable is a resource id handed to UMImage.
        new ShareAction(activity).setPlatform(share_media)
        .setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {}
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        }).withMedia(new UMImage(activity, drawable)).share();
    }

    /**
     * 位图分享
     * @param share_media
     * @param activity
     * @param bm
     */
    public static void share(SHARE_MEDIA share_media, final Activity activity, Bitmap bm) {
        // The bitmap is handed straight to UMImage.
        new ShareAction(activity).setPlatform(share_media)
        .setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {}
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        }).withMedia(new UMImage(activity, bm)).share();
    }

    /**
     * 视频分享
     * @param activity
     * @param videoUrl
     * @param userImg really Url
     * @param title
     * @param content
     */
    public static void shareVideo(SHARE_MEDIA share_media,final Activity activity, String videoUrl
            , String userImg, String title, String content){

        // A null videoUrl skips sharing silently, the same as the web-link variant.
        if (videoUrl!=null) {
            UMVideo video = new UMVideo(videoUrl);
            video.setTitle(title);
            video.setThumb(new UMImage(activity, userImg));
            video.setDescription(content);

            new ShareAction(activity).setPlatform(share_media)
            .setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {}
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onCancel(SHARE_MEDIA platform) {}
            }).withMedia(video).share();
        }
    }
}
