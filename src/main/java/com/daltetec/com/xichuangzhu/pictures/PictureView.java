package com.daltetec.com.xichuangzhu.pictures;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;

/**
 * 全屏看图的一页：整幅图片，图片关联作品时在下方显示作品标题与作者，并可“收藏收听”。
 * 图片载入后保留位图供分享。
 */
public class PictureView extends FrameLayout {

    private static final String PREFS = "picture_listen_favorites";

    private final ShareImage image;
    private final ImageView imageView;
    private final TextView captionView;
    private Bitmap bitmap;

    public PictureView(@NonNull Context context, ShareImage image) {
        super(context);
        this.image = image;
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        captionView = new TextView(context);
        captionView.setTextColor(Color.WHITE);
        captionView.setTextSize(15);
        int pad = DensityUtils.dpToPx(context, 24);
        captionView.setPadding(pad, pad, pad, pad);
        LayoutParams captionParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        captionParams.gravity = Gravity.BOTTOM;
        addView(captionView, captionParams);
        bindCaption();
        loadImage();
    }

    private void loadImage() {
        String url = image == null ? "" : image.getImage();
        if (TextUtils.isEmpty(url) && image != null) {
            url = image.getCover();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bitmap = resource;
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }
        });
    }

    private void bindCaption() {
        Works works = works();
        if (works == null) {
            captionView.setText("");
            return;
        }
        String title = works.getTitle() == null ? "" : works.getTitle();
        String author = works.getAuthor() == null ? "" : works.getAuthor();
        captionView.setText(TextUtils.isEmpty(author) ? title : title + " · " + author);
    }

    @Nullable
    private Works works() {
        try {
            return image == null ? null : image.getWorks();
        } catch (Exception e) {
            return null;
        }
    }

    public String getImageId() {
        return image == null ? null : image.getObjectId();
    }

    /** 关联了作品的图片才有朗读。 */
    public boolean hasAudio() {
        return works() != null;
    }

    /** 换了音色后刷新作品信息。 */
    public void refreshAudio() {
        bindCaption();
    }

    /** 字体变更后重绘文字。 */
    public void release() {
        bindCaption();
        captionView.invalidate();
    }

    @Nullable
    public Bitmap getBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public boolean isFavorite() {
        String id = getImageId();
        return id != null && prefs().getBoolean(id, false);
    }

    /** 收藏 / 取消收藏收听。 */
    public void togglePlay() {
        String id = getImageId();
        if (id != null) {
            prefs().edit().putBoolean(id, !isFavorite()).apply();
        }
    }

    /** 复原缩放与位移，重新显示图片。 */
    public void reset() {
        imageView.setScaleX(1f);
        imageView.setScaleY(1f);
        imageView.setTranslationX(0f);
        imageView.setTranslationY(0f);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            loadImage();
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
