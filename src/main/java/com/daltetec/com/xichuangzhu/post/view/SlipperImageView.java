/*
 * Shows a post's images as a timed slideshow with a progress bar at the bottom. bind collects the
 * image URLs, falling back to the single image URL, and sets the total duration to two seconds per
 * image. It then replaces the children with the first image and the bar. startPlayback starts an
 * RxJava interval that ticks every 200 ms on the main thread. Each tick advances the bar and
 * switches the image when progress enters the next image's share. The timer is disposed on rebind,
 * when progress reaches 100 and on detach.
 */
package com.daltetec.com.xichuangzhu.post.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SlipperImageView extends SlipperView {

    private List<String> imageUrls;
    private ImageView imageView;
    /**
     * bind overwrites this default whenever the post has at least one image.
     */
    private int durationMillis = 5000; // 总时长（毫秒）
    private SeekBar progressBar;
    private Disposable timerDisposable;
    private static final String TAG = "SlipperImageView";
    private int currentIndex = 0;

    public SlipperImageView(Context context) {
        super(context);
    }

    private void showFirstImage() {
        imageView = new ImageView(getContext());
        addView(imageView);
        ImageLoadUtils.loadImageSimple(imageUrls.get(0),imageView);
    }

    private void addProgressBar() {
        progressBar = new SeekBar(getContext());
        progressBar.setBackground(null);
        // The maximum of 100 matches the percentage scale that updateProgress computes.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_long));
        progressBar.setThumb(getResources().getDrawable(R.drawable.selector_seekbar_thumb));
        // LayoutParams here resolves to RelativeLayout.LayoutParams, which is why the
        // ALIGN_PARENT_BOTTOM rule below applies.
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(progressBar,params);
    }

    private void startAutoSlide() {
        // Guards against playback before bind or for a post with no images.
        if (imageUrls == null || imageUrls.isEmpty()) return;
        int intervalMillis = 200; // 每次 tick（毫秒）
        // The previous subscription is disposed first so only one timer drives the bar.
        if (timerDisposable != null) timerDisposable.dispose();
        // interval emits 0, 1, 2, … with the first value after 200 ms, so tick n stands for
        // (n+1)×200 ms. Observing on the main thread is required because updateProgress changes
        // views.
        timerDisposable = Observable.interval(intervalMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> updateProgress(tick.intValue()));
    }

    private void updateProgress(int tick) {
        // With 3 images the duration is 6000 ms, so tick 10 gives 2000/6000×100 = 33.3, which
        // becomes 33; tick 30 gives exactly 100.
        float percent = tick * 200 / (float) durationMillis * 100;
        int progress = Math.min((int) (percent), 100);
        progressBar.setProgress(progress);
        // The bar stops at 100 and the last image stays shown; no further ticks arrive.
        if (progress >= 100 && timerDisposable != null) timerDisposable.dispose();
        // Each image gets 100 / size percent, using integer division. With 3 images the share is
        // 33, so progress 66 gives index 2 and 99 gives 3, clamped to the last index 2.
        int currentIndex = Math.min(progress/ (100 / imageUrls.size()), imageUrls.size() - 1);
        LogUtils.log(TAG,"updateProgress:"+tick+","+progress+","+currentIndex);
        // The image is loaded only when the index changes, not on every 200 ms tick.
        if (currentIndex != this.currentIndex){
            //切换图片
            this.currentIndex = Math.min(currentIndex,imageUrls.size() - 1);
            ImageLoadUtils.loadImageSimple(imageUrls.get(this.currentIndex),imageView);
        }

    }

    @Override
    public void bind(LikePost post) {
        super.bind(post);
        if (timerDisposable != null) timerDisposable.dispose();
        List<String> images = post.getList("images");
        if (images == null){
            images = new ArrayList<>();
        }
        String imageUrl = post.getImageUrl();
        // A post with no "images" list but a single image URL becomes a one-image slideshow.
        if (images.isEmpty() && !TextUtils.isEmpty(imageUrl)){
            images.add(imageUrl);
        }
        this.imageUrls = images;

        // With no images the method returns early and the view keeps its earlier children, with
        // the timer already stopped.
        if (imageUrls.isEmpty()) return;
        //每张图片2秒展示时长
        this.durationMillis = imageUrls.size()*2*1000;
        // Clearing the children keeps a recycled view from stacking ImageViews and progress bars
        // on each rebind.
        removeAllViews();

        showFirstImage();
        addProgressBar();
    }

    @Override
    public void startPlayback() {
        startAutoSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing on detach stops ticks from updating a view that is no longer on screen.
        if (timerDisposable != null) timerDisposable.dispose();
    }
}
