/*
 * Shows liked posts as full-screen pages that scroll vertically. A RecyclerView with a vertical
 * LinearLayoutManager and a PagerSnapHelper settles on one post per page. A PagerScrollListener
 * built on that snap helper reports the selected page, and the activity tells that page's holder
 * to start playback. The adapter picks a video or image item view by whether the post has a video
 * URL, and each holder reads its post by position from the shared posts list. LocaleHelper is
 * applied when the context is attached, on each resource access and on configuration changes, and
 * ThemeHelper is applied before creation.
 */
package com.daltetec.com.xichuangzhu.post;

import org.jetbrains.annotations.NotNull;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.post.view.SlipperImageView;
import com.daltetec.com.xichuangzhu.post.view.SlipperVideoView;
import com.daltetec.com.xichuangzhu.post.view.SlipperView;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;

import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;
import com.daltetec.com.xichuangzhu.post.pager.PagerScrollListener;

public class PostSlipperActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<LikePost> posts = new ArrayList<>();

    private void initView() {
        recyclerView = findViewById(R.id.rv);
        // 1. 设置布局管理器 (垂直滚动)
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // 2. 设置适配器
        recyclerView.setAdapter(new SlipperAdapter());
        // 3. 关键：添加页对齐贴合效果
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // The listener gets the same snap helper that is attached to the list at the end of this
        // method.
        PagerScrollListener pageSizeChangeListener = new PagerScrollListener(snapHelper);
        pageSizeChangeListener.setPageChangeListener(new PagerScrollListener.OnPageChangeListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onPageSelected(int position) {
                // findViewHolderForAdapterPosition returns null when no laid-out holder sits at
                // that position, which the check below handles. The cast holds because
                // onCreateViewHolder only creates SlipperViewHolder subclasses.
                SlipperViewHolder slipperViewHolder = (SlipperViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (slipperViewHolder != null){
                    slipperViewHolder.onPageActivated(position);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

            }

        });
        recyclerView.addOnScrollListener(pageSizeChangeListener);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets LocaleHelper's locale take effect before any resources
        // are loaded.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // LocaleHelper updates the resources on every access, so every lookup goes through the
        // helper before returning.
        LocaleHelper.updateResources(resources);
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The incoming configuration is adjusted before the framework handles it, and the
        // resources are updated again afterwards.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        StatusBarDarkMode.makeStatusBarTransparent(this);
        setContentView(R.layout.activity_post_slipper);
        // initView must run after setContentView, because findViewById needs the inflated layout.
        initView();
    }
    class SlipperAdapter extends RecyclerView.Adapter{


        @Override
        public int getItemCount() {
            // posts starts empty, so this is zero until posts are added.
            return posts.size();
        }

        /**
         * View type 1 means video and 0 means image; TextUtils.isEmpty treats a null URL as empty,
         * so posts without a video URL use the image layout.
         */
        @Override
        public int getItemViewType(int position) {
            LikePost post = posts.get(position);
            if (!TextUtils.isEmpty(post.getVideoUrl())){
                //视频布局
                return 1;
            }else{
                // 图片布局
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so the cast to SlipperViewHolder always
            // succeeds.
            SlipperViewHolder slipperViewHolder = (SlipperViewHolder) holder;
            slipperViewHolder.bindData(position);
        }

        @NonNull
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            if (viewType == 1){
                return new VideoViewHolder(new SlipperVideoView(parent.getContext()));
            }else{
                return new ImageViewHolder(new SlipperImageView(parent.getContext()));
            }
        }

        @Override
        public void onViewRecycled(@NonNull @NotNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }
    /**
     * The holder is a non-static inner class, so bindData reads the activity's posts list
     * directly. Its item view must be a SlipperView for the constructor's cast to succeed.
     */
    class SlipperViewHolder extends RecyclerView.ViewHolder{

        SlipperView slipperView;

        public SlipperViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            slipperView = (SlipperView) itemView;
        }

        public void onPageActivated(int position){
            // The position is not used; the view plays whatever post it was last bound to.
            slipperView.startPlayback();
        }

        public void bindData(int position){
            LikePost post = posts.get(position);
            slipperView.bind(post);
        }
    }

    /**
     * ImageViewHolder and VideoViewHolder add no behaviour; the view they wrap decides how binding
     * and playback work.
     */
    class ImageViewHolder extends SlipperViewHolder{

        public ImageViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
        }
    }


    class VideoViewHolder extends SlipperViewHolder{

        public VideoViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
        }

    }

}
