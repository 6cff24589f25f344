/*
 * Implements the picture selector's image-loading interface on top of Glide, through one shared
 * instance returned by getInstance. Every method first checks the context with
 * ActivityCompatHelper.assertValidRequest and returns silently if the check fails, so no Glide
 * request starts for a rejected context. The load methods differ only in sizing. Full images are
 * bounded by the caller's size, grid cells get a fixed 200 by 200 with a placeholder, and album
 * covers get a small rounded bitmap. Pause and resume act on every request tied to that context.
 */
package com.daltetec.com.xichuangzhu.picturer;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.daltetec.com.xichuangzhu.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * Glide 图片加载实现
 * 单例模式
 */
public class GlideImageEngine implements ImageEngine {

    /**
     * 单例 Holder（类加载时不创建实例）
     */
    private static final class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialized, which happens inside getInstance.
         * Class initialization runs once, so every caller gets the same object.
         */
        static final GlideImageEngine INSTANCE = new GlideImageEngine();
    }

    /**
     * 获取单例实例（首次调用时才创建）
     */
    public static GlideImageEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 私有构造方法，防止外部实例化
     */
    private GlideImageEngine() {
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String imageUrl, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(maxWidth, maxHeight)
                .centerCrop();
        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // With no size override, Glide sizes the image to the ImageView's measured dimensions.
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid thumbnails are decoded at a fixed 200 by 200 whatever the cell size, which keeps
        // memory per cell bounded.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // sizeMultiplier(0.5f) scales the 180 by 180 override down to about 90 by 90 decoded
        // pixels. The final transform center-crops and then rounds the corners by 8 pixels.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .placeholder(R.drawable.picture_image_placeholder)
                .centerCrop()
                .transform(new CenterCrop(), new RoundedCorners(8));
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
