/*
 * Shows one generated result full screen: a looping video, a single image, or a swipeable pager of
 * images, with share, write, poster, publish and remix actions. onCreate reads every extra into
 * fields, finishes at once when there is neither an image URL nor a video URL, then binds views
 * and sizes the media container before showMedia runs. currentIndex is the shared state: the pager
 * keeps it on the visible page, and getMediaUrl reads it so the poster, remix, share and publish
 * actions all use the image in view. The video starts in its prepared callback, pauses in onStop,
 * resumes in onStart and is released in onDestroy.
 */
package com.daltetec.com.xichuangzhu.aigc;

import com.daltetec.com.xichuangzhu.utils.ImageLoader;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.umeng.socialize.UMShareAPI;
import com.valdafen.commonlib.api.CloudApi;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class AigcMediaDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by readIntent. Blank or missing strings become empty, and a negative
     * start index becomes 0.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PROMPT = "prompt";
    public static final String EXTRA_WORK_ID = "workId";
    public static final String EXTRA_VIDEO_URL = "videoUrl";
    public static final String EXTRA_COVER_URL = "coverUrl";
    public static final String EXTRA_IMAGE_URLS = "imageUrls";
    public static final String EXTRA_START_INDEX = "startIndex";
    public static final String EXTRA_ASPECT_RATIO = "aspectRatio";
    public static final String EXTRA_RESOLUTION = "resolution";
    public static final String EXTRA_STYLE = "style";

    /**
     * Mode 2 or 3 makes isVideoMode true, and every other value shows images. 1 is only the
     * default when the extra is absent.
     */
    private int mode = 1;
    private String prompt = "";
    private String workId = "";
    private String videoUrl = "";
    private String coverUrl = "";
    /**
     * readIntent replaces this default with the result of AspectRatioUtils.resolveRatio for the
     * mode, and layoutMediaSize uses it to size the container.
     */
    private String aspectRatio = "1:1";
    private String resolution = "";
    private String style = "";
    /**
     * Index of the image in view. showMedia sets it, the pager callback updates it, and
     * getMediaUrl reads it.
     */
    private int currentIndex;
    /**
     * Filled once in readIntent with trimmed non-blank URLs. The pager adapter is given this same
     * list.
     */
    private final ArrayList<String> imageUrls = new ArrayList<>();

    private ViewPager2 pager;
    private VideoView videoView;
    private ImageView imageView;
    private View mediaContainer;
    private View bottomBar;
    private LinearLayout toolbarLayout;
    /**
     * Stays null unless the intent carries the serialized work. It is passed through as is to the
     * composer screens.
     */
    private Works work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so views inflated later pick it up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature inside setupFullscreenWindow must run before setContentView.
        setupFullscreenWindow();
        setContentView(R.layout.activity_aigc_media_detail);
        readIntent();
        // A cover URL on its own is not enough: at least one image URL or a video URL must be
        // present.
        if (imageUrls.isEmpty() && TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showMessage(getString(R.string.aigc_no_media));
            finish();
            return;
        }
        // bindViews must run first because layoutMedia reads mediaContainer and showMedia uses
        // pager, imageView and videoView.
        bindViews();
        // showMedia is passed as the callback so it runs only after the container has its final
        // size.
        layoutMedia(this::showMedia);
        setupActionButtons();
        setupInsets();
    }

    private void setupInsets() {
        // These are looked up by id here and are not the bottomBar field, which is bound to a
        // different view.
        View toolbar = findViewById(R.id.top_bar);
        View bottomBar = findViewById(R.id.bottom_actions);
        View root = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) ->
                applyWindowInsets(toolbar, bottomBar, view, insets));
    }

    /**
     * Adds the status bar height plus 4dp to the toolbar's top padding, and sets the bottom bar's
     * margin to the navigation bar height plus 16dp. For example, a 63px status bar at density
     * 2.75 gives 63 + 11 = 74px. Both values are set outright, not added on, so a later inset pass
     * does not stack them. Returning the insets unconsumed lets child views still receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View toolbar, View bottomBar,
                                                 View view, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        if (toolbar != null) {
            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    top + dpToPx(4),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom()
            );
        }
        if (bottomBar != null) {
            // This cast assumes the parent layout gives bottom_actions margin layout params.
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            lp.bottomMargin = bottom + dpToPx(16);
            bottomBar.setLayoutParams(lp);
        }
        return insets;
    }

    /**
     * When there is no container to size, the callback runs at once so the media is still shown.
     */
    private void layoutMedia(Runnable afterLayout) {
        if (mediaContainer == null) {
            if (afterLayout != null) {
                afterLayout.run();
            }
            return;
        }
        View bottomSpace = findViewById(R.id.media_bottom_space);
        if (bottomSpace != null) {
            // Posting waits until the spacer has been laid out, so its width and height are real.
            bottomSpace.post(() -> layoutMediaSize(bottomSpace, afterLayout));
        } else if (afterLayout != null) {
            afterLayout.run();
        }
    }

    // Sizes the media container to the aspect ratio within the available space.
    private void layoutMediaSize(View bottomSpace, Runnable afterLayout) {
        // The spacer can still measure 0 high. In that case the full display height is the limit.
        int spaceHeight = bottomSpace.getHeight();
        if (spaceHeight <= 0) {
            spaceHeight = getResources().getDisplayMetrics().heightPixels;
        }
        // Usable width leaves out horizontal padding. For example, 1080px wide with 24px of
        // padding on each side gives 1032px.
        int width = bottomSpace.getWidth()
                - bottomSpace.getPaddingLeft()
                - bottomSpace.getPaddingRight();
        // The returned array is read as width at index 0 and height at index 1.
        int[] mediaSize = AspectRatioUtils.fitSize(this, width, aspectRatio, spaceHeight);
        ViewGroup.LayoutParams lp = mediaContainer.getLayoutParams();
        if (lp != null) {
            lp.width = mediaSize[0];
            lp.height = mediaSize[1];
            mediaContainer.setLayoutParams(lp);
        }
        if (afterLayout != null) {
            // Posted again so the new layout params take effect before the media is loaded into
            // the container.
            mediaContainer.post(afterLayout);
        }
    }

    private void showMedia() {
        if (bottomBar != null) {
            // The bottom bar is hidden for video and shown for images.
            bottomBar.setVisibility(isVideoMode() ? View.GONE : View.VISIBLE);
        }
        if (isVideoMode()) {
            pager.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // With no video URL, this falls back to the first image URL, or to the cover URL when
            // there are no images.
            String uri = !TextUtils.isEmpty(videoUrl) ? videoUrl : getFirstImageUrl();
            videoView.setVideoURI(Uri.parse(uri));
            // Playback begins only in onVideoPrepared, once the player is ready.
            videoView.setOnPreparedListener(this::onVideoPrepared);
        } else {
            videoView.setVisibility(View.GONE);
            // With zero or one image a plain ImageView is used. When the list is empty the cover
            // URL is loaded, and currentIndex is reset so getMediaUrl reads index 0.
            if (imageUrls.size() <= 1) {
                pager.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                String url = imageUrls.isEmpty() ? coverUrl : imageUrls.get(0);
                ImageLoader.loadImage(url, imageView);
                currentIndex = 0;
            } else {
                imageView.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                // A start index past the end goes back to the first page. For example, 3 images
                // with a start index of 5 gives page 0.
                if (currentIndex >= imageUrls.size()) {
                    currentIndex = 0;
                }
                pager.setAdapter(new ImagePagerAdapter(imageUrls));
                pager.setCurrentItem(currentIndex, false);
                // Keeps currentIndex on the visible page so the actions work on the image the user
                // sees.
                pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        currentIndex = position;
                    }
                });
            }
        }
    }

    private void bindViews() {
        pager = findViewById(R.id.aigc_media_pager);
        videoView = findViewById(R.id.aigc_media_video);
        imageView = findViewById(R.id.aigc_media_image);
        mediaContainer = findViewById(R.id.media_detail_container);
        bottomBar = findViewById(R.id.bottom_bar);
        toolbarLayout = findViewById(R.id.toolbar);
        // These three buttons are used without null checks, so the layout must contain them.
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
        findViewById(R.id.share_btn).setOnClickListener(this::onShareClick);
        findViewById(R.id.write_btn).setOnClickListener(this::onWriteClick);
    }

    private void setupActionButtons() {
        // Only the publish button is built with hd set to true, so it shows the HD text and no
        // icon.
        bindActionButton(findViewById(R.id.poster_btn), R.drawable.ic_aigc_share_poster,
                R.string.aigc_action_poster, false, this::showPosterDialog);
        bindActionButton(findViewById(R.id.publish_btn), 0,
                R.string.aigc_action_publish, true, this::publishWork);
        bindActionButton(findViewById(R.id.remix_image_btn), R.drawable.ic_aigc_remix_image,
                R.string.aigc_remix_image, false, this::onRemixImage);
        bindActionButton(findViewById(R.id.remix_video_btn), R.drawable.ic_aigc_remix_video_wand,
                R.string.aigc_remix_video, false, this::onRemixVideo);
        // In video mode the whole toolbar is hidden. If there is no toolbar, only the poster
        // button is hidden.
        if (isVideoMode()) {
            if (toolbarLayout != null) {
                toolbarLayout.setVisibility(View.GONE);
            } else {
                findViewById(R.id.poster_btn).setVisibility(View.GONE);
            }
        }
        updateMediaButtonVisibility();
    }

    private void updateMediaButtonVisibility() {
        View publishBtn = findViewById(R.id.publish_btn);
        if (publishBtn == null) {
            return;
        }
        // Publish is shown only for images, and only when ImageGenParams.isDefaultResolution
        // accepts the resolution. publishWork checks the same condition again.
        boolean showHdPublish = !isVideoMode() && ImageGenParams.isDefaultResolution(resolution);
        publishBtn.setVisibility(showHdPublish ? View.VISIBLE : View.GONE);
    }

    private void showPosterDialog() {
        String mediaUrl = getMediaUrl();
        if (TextUtils.isEmpty(mediaUrl)) {
            ToastUtils.showMessage(getString(R.string.aigc_no_media));
            return;
        }
        // Returns without doing anything when checkLoginOrRedirect reports no login; that helper
        // handles the redirect itself.
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            return;
        }
        // The bitmap loads asynchronously. Each callback checks isFinishing so no toast or dialog
        // appears after the screen has closed.
        Glide.with(this).asBitmap().load(mediaUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                    @Nullable Transition<? super Bitmap> transition) {
                if (isFinishing()) {
                    return;
                }
                // A null result from the watermark step is treated as failure and shows the same
                // message as a failed load.
                Bitmap poster = WatermarkRenderer.addWatermark(AigcMediaDetailActivity.this, resource);
                if (poster == null) {
                    ToastUtils.showMessage(getString(R.string.xcz_img_share_poster_fail));
                    return;
                }
                ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(AigcMediaDetailActivity.this);
                dialog.showShare(2, "", "", "", "", poster, 0, null, 0);
                dialog.show();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (!isFinishing()) {
                    ToastUtils.showMessage(getString(R.string.xcz_img_share_poster_fail));
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private void publishWork() {
        // Same test as updateMediaButtonVisibility, kept here so the action cannot run when the
        // button should be hidden.
        if (isVideoMode() || !ImageGenParams.isDefaultResolution(resolution)) {
            ToastUtils.showMessage("仅图片支持此操作");
            return;
        }
        String mediaUrl = getMediaUrl();
        if (TextUtils.isEmpty(mediaUrl)) {
            ToastUtils.showMessage(getString(R.string.aigc_no_media));
            return;
        }
        View publishBtn = findViewById(R.id.publish_btn);
        if (publishBtn != null) {
            // The button stays disabled while the options request runs so repeated taps cannot
            // send several requests. It is enabled again when the response arrives.
            publishBtn.setEnabled(false);
        }
        AigcApi.fetchOptions(new FunctionCallback<Object>() {
            @Override
            public void done(Object options, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (publishBtn != null) {
                    publishBtn.setEnabled(true);
                }
                // The callback goes on without reading the error argument. The image count is
                // taken from whatever options object it receives.
                int ultraHdCount = ImageGenParams.getImageCount(options);
                AigcNavigator.openComposerUltraHd(AigcMediaDetailActivity.this, work, prompt, workId,
                        aspectRatio, style, mediaUrl, ultraHdCount);
                // The screen closes after handing the image to the ultra-HD composer.
                finish();
            }
        });
    }

    /**
     * A null button is skipped. When hd is true the icon is hidden and the HD text shown.
     * Otherwise an iconRes of 0 leaves the icon from the layout untouched. The label text is also
     * used as the content description.
     */
    private void bindActionButton(View button, int iconRes, int labelRes, boolean hd, Runnable action) {
        if (button == null) {
            return;
        }
        ImageView icon = button.findViewById(R.id.action_icon);
        TextView hdLabel = button.findViewById(R.id.action_hd);
        TextView label = button.findViewById(R.id.action_label);
        label.setText(labelRes);
        if (hd) {
            icon.setVisibility(View.GONE);
            hdLabel.setVisibility(View.VISIBLE);
            hdLabel.setText("HD");
        } else if (icon != null && iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.clearColorFilter();
        }
        button.setContentDescription(getString(labelRes));
        button.setOnClickListener(v -> action.run());
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // Looping is set on the player, so the video repeats until the screen stops or pauses it.
        mp.setLooping(true);
        videoView.start();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onShareClick(View v) {
        share();
    }

    private void onWriteClick(View v) {
        openWriteActivity();
    }

    private void onRemixVideo() {
        // In video mode getMediaUrl returns the cover or an image URL, so remix starts from a
        // still image, never the video itself.
        String mediaUrl = getMediaUrl();
        if (TextUtils.isEmpty(mediaUrl)) {
            ToastUtils.showMessage(getString(R.string.aigc_no_media));
            return;
        }
        AigcNavigator.openComposerWithPrefill(this, work, 3, prompt, mediaUrl);
    }

    private void onRemixImage() {
        String mediaUrl = getMediaUrl();
        if (TextUtils.isEmpty(mediaUrl)) {
            ToastUtils.showMessage(getString(R.string.aigc_no_media));
            return;
        }
        AigcNavigator.openComposerWithPrefill(this, work, 2, prompt, mediaUrl);
    }

    private void openWriteActivity() {
        // The write launcher gets the raw fields and builds its own mode-dependent prefill from
        // them.
        AigcWriteLauncher.launch(this, prompt, workId, mode, imageUrls, videoUrl, coverUrl);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Each string extra is trimmed, and a missing one becomes empty.
        mode = intent.getIntExtra(EXTRA_MODE, 1);
        prompt = trimOrEmpty(intent.getStringExtra(EXTRA_PROMPT));
        workId = trimOrEmpty(intent.getStringExtra(EXTRA_WORK_ID));
        videoUrl = trimOrEmpty(intent.getStringExtra(EXTRA_VIDEO_URL));
        coverUrl = trimOrEmpty(intent.getStringExtra(EXTRA_COVER_URL));
        aspectRatio = AspectRatioUtils.resolveRatio(mode, trimOrEmpty(intent.getStringExtra(EXTRA_ASPECT_RATIO)));
        resolution = trimOrEmpty(intent.getStringExtra(EXTRA_RESOLUTION));
        style = trimOrEmpty(intent.getStringExtra(EXTRA_STYLE));
        // A negative start index is clamped to 0. An index that is too large is handled later, in
        // showMedia.
        currentIndex = Math.max(0, intent.getIntExtra(EXTRA_START_INDEX, 0));
        ArrayList<String> urls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
        if (urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    imageUrls.add(url.trim());
                }
            }
        }
        // The work arrives as JSON stored under the simple class name of Works as its key, and
        // CloudApi turns it back into an object.
        String workJson = intent.getStringExtra(Works.class.getSimpleName());
        if (!TextUtils.isEmpty(workJson)) {
            work = (Works) CloudApi.deserialize(workJson);
        }
    }

    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Video mode returns the cover URL, or else the first image. Image mode returns the current
     * image when the index is in range, or else the first image, or the cover when the list is
     * empty. For example, 3 images with currentIndex 1 returns the second URL.
     */
    private String getMediaUrl() {
        if (isVideoMode()) {
            return !TextUtils.isEmpty(coverUrl) ? coverUrl : getFirstImageUrl();
        }
        if (!imageUrls.isEmpty() && currentIndex >= 0 && currentIndex < imageUrls.size()) {
            return imageUrls.get(currentIndex);
        }
        return getFirstImageUrl();
    }

    private String getFirstImageUrl() {
        return imageUrls.isEmpty() ? coverUrl : imageUrls.get(0);
    }

    private void share() {
        // Video mode saves the video, or the fallback image URL. No empty check happens here
        // because onCreate already ensured some media exists.
        if (isVideoMode()) {
            String url = !TextUtils.isEmpty(videoUrl) ? videoUrl : getFirstImageUrl();
            AigcMediaSaver.saveVideoUrl(this, url);
            return;
        }
        String url = getMediaUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showMessage(getString(R.string.aigc_no_image));
            return;
        }
        // The false argument is passed straight through to AigcMediaSaver.saveImageUrl.
        AigcMediaSaver.saveImageUrl(this, url, false);
    }

    private boolean isVideoMode() {
        return mode == 2
                || mode == 3;
    }

    private void setupFullscreenWindow() {
        // The window has no title bar and uses the fullscreen flag. With decorFitsSystemWindows
        // set to false, content draws behind the system bars, and applyWindowInsets adds the
        // needed space. Setting light status bars to false keeps the status bar icons light.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(false);
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 16dp at density 2.75 is 44px and 4dp is 11px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LocaleHelper.wrapContext before the activity uses it.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // LocaleHelper.updateResources is applied on every call, so each caller gets Resources
        // after that update.
        LocaleHelper.updateResources(resources);
        return resources;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also forwarded to the UMeng share SDK so share flows started from
        // here get their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration passes through LocaleHelper before the framework handles it, and
        // the resources are updated afterwards.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes playback after the screen returns. On the first start showMedia is still waiting
        // on posted layout, so the video is not yet visible and nothing starts here.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        // Pausing before super.onStop keeps playback from running while the screen cannot be seen.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // stopPlayback releases the player when the activity is destroyed.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Adapter for the pager. Each page inflates the fullscreen image item and loads one URL from
     * the list it was given.
     */
    private static class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder> {

        private final List<String> images;

        ImagePagerAdapter(List<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_aigc_fullscreen_image, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            String url = images.get(position);
            ImageLoader.loadImage(url, holder.imageView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        static class ImageViewHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                // The item layout must contain fullscreen_image, because binding uses this view
                // without a null check.
                imageView = itemView.findViewById(R.id.fullscreen_image);
            }
        }
    }
}
