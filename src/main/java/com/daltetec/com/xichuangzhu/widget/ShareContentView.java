/*
 * Lays out a shareable card for a LikePost: author, a date line, an optional title, quote and
 * works section, and either a content image or an avatar. Callers register a LoadCompleteListener,
 * call setData, and use getShareView once the listener reports that the bitmap load has finished.
 * Each setData call reports completion from exactly one bitmap load.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

public class ShareContentView extends LinearLayout {

    private Context context;
    private LinearLayout shareView;
    private TextView authorView;
    private TextView dateView;
    private TextView quoteView;
    private TextView titleView;
    private TextView worksContentView;
    private TextView worksTitleView;
    private ImageView avatarView;
    private LinearLayout worksLayout;
    private ImageView contentImageView;
    /**
     * This is read inside the bitmap callbacks, not when setData runs, so it only has to be set
     * before the load finishes. When it is null, completion is not reported.
     */
    private LoadCompleteListener loadCompleteListener;

    public ShareContentView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so every findViewById below resolves against the
        // inflated children and must come after this call.
        inflate(context, 2131560516, this);
        avatarView = findViewById(R.id.share_avatar);
        contentImageView = findViewById(R.id.content_image);
        authorView = findViewById(R.id.author);
        dateView = findViewById(R.id.date);
        quoteView = findViewById(R.id.quote);
        titleView = findViewById(R.id.share_title);
        worksTitleView = findViewById(R.id.works_title);
        worksContentView = findViewById(R.id.works_content);
        worksLayout = findViewById(R.id.works_view);
        shareView = findViewById(R.id.share_image);
    }

    /**
     * Returns the share_image child rather than this view, so callers get only that sub-tree.
     */
    public View getShareView() {
        return shareView;
    }

    public void setData(LikePost likePost) {
        authorView.setText(likePost.getAuthorName());
        // Market posts show a fixed label instead of the formatted creation date.
        if (likePost.isMarketPost()) {
            dateView.setText("发布了商品");
        } else {
            dateView.setText("写于 " + DateTimeUtils.formatChineseDate(likePost.getCreatedAt()));
        }

        // Title, quote and works are shown only when present. Nothing here hides them, so
        // otherwise each view keeps whatever visibility it already has.
        if (!TextUtils.isEmpty(likePost.getTitle())) {
            titleView.setText(likePost.getTitle());
            titleView.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(likePost.getQuote())) {
            quoteView.setText(likePost.getQuote());
            quoteView.setVisibility(VISIBLE);
        }
        if (likePost.getWorks() != null) {
            worksLayout.setVisibility(VISIBLE);
            worksTitleView.setText(likePost.getWorks().getTitle());
            worksContentView.setText(likePost.getWorks().getContent());
        }
        // With a content image, the avatar goes through the plain loader and only the content
        // image load reports completion. Without one, the avatar is loaded as a bitmap and that
        // load reports completion instead.
        if (!TextUtils.isEmpty(likePost.getImageUrl())) {
            ImageLoadUtils.loadImageSimple(likePost.getAvatarUrl(100),
                    avatarView);
            contentImageView.setVisibility(VISIBLE);
            ImageLoadUtils.loadBitmapInto(getContext(), likePost.getImageUrl(),
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Completion is reported whether or not a bitmap arrived, so a waiting
                            // caller is still notified.
                            if (resource != null) {
                                contentImageView.setImageBitmap(resource);
                            }
                            if (loadCompleteListener != null) {
                                loadCompleteListener.loadComplete();
                            }
                        }
                    });
        } else {
            ImageLoadUtils.loadBitmapInto(getContext(), likePost.getAvatarUrl(100),
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                avatarView.setImageBitmap(resource);
                            }
                            if (loadCompleteListener != null) {
                                loadCompleteListener.loadComplete();
                            }
                        }
                    });
        }
    }

    public void setOnComplete(LoadCompleteListener l) {
        this.loadCompleteListener = l;
    }

    public  interface LoadCompleteListener{
        void loadComplete();
    }
}
