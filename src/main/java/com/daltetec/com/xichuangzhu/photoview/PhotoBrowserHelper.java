/*
 * Opens an image browser over a list of image URLs in one of two modes and offers share and save
 * actions for the page currently shown. showPhotos places a shared overlay with a more button on
 * the browser, and that button's menu shares the page, saves the shown image or saves the
 * unresized original. showPhotoCards places a fresh footer with close and save buttons, and in
 * that mode the shared image is first rendered as a card with a title and a per-page subtitle.
 * Both paths end in bindImageBrowser, which stores the URL lists that later menu actions index by
 * the browser's current position.
 */
package com.daltetec.com.xichuangzhu.photoview;

import com.maning.imagebrowserlibrary.listeners.OnImageClickListener;
import com.maning.imagebrowserlibrary.listeners.OnImageLongClickListener;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.picturer.ImageExt;
import com.daltetec.com.xichuangzhu.search.CalligraphyShareCardRenderer;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageDownloader;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance keeps the mode flags and URL lists of the last browser it opened, so every menu
 * action reads whatever the most recent show call set.
 */
public class PhotoBrowserHelper implements View.OnClickListener {
    private final View rootView;
    private final ImageView moreButton;
    private final TextView counterView;
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Page URLs after resizing to the screen width, set by bindImageBrowser; indexed by
     * MNImageBrowser's current position and used as keys to look up its cached bitmaps.
     */
    private ArrayList<String> imageUrls;
    /**
     * Copy of the page URLs taken before resizing, in the same order and of the same size as
     * imageUrls, so the same position picks the full-size source for the save-original option.
     */
    private ArrayList<String> originalImageUrls;

    public ImageBrowserConfig.TransformType transformType = ImageBrowserConfig.TransformType.Transform_Default;
    public ImageBrowserConfig.IndicatorType indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number;
    public ImageBrowserConfig.ScreenOrientationType screenOrientation = ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait;
    /**
     * Loads each page and stamps a text watermark on it before display.
     */
    private ImageEngine imageLoader = new WatermarkImageLoader();
    private int enterAnimRes = R.anim.photobrowser_zoom_in;
    private int exitAnimRes = R.anim.photobrowser_zoom_out;
    private boolean useSharedElement = true;
    private boolean usePlaceholder = true;
    private boolean hideIndicator = false;
    /**
     * True only while a card-mode browser is open; it makes getCurrentBitmap return a rendered
     * card built from cardTitle and cardSubtitles instead of the raw page bitmap.
     */
    private boolean showShareCard = false;
    private String cardTitle;
    private ArrayList<String> cardSubtitles;

    /**
     * The overlay is inflated once and reused by every showPhotos call; the more button's listener
     * and top margin are set here and set again in showPhotos.
     */
    public PhotoBrowserHelper(Context context) {
        this.context = context;
        this.loadingDialog = new LoadingDialog(context);
        this.rootView = LayoutInflater.from(context).inflate(R.layout.self_photo_browser_view, null);
        this.moreButton = rootView.findViewById(R.id.moreButton);
        this.counterView = rootView.findViewById(R.id.test_indicator_number);
        moreButton.setOnClickListener(this);
        setupMoreButton();
    }

    /**
     * Menu for the more button: share, save to album and save original (member feature), matched
     * by index in the switch below. Every choice first requires a signed-in user; without one the
     * login screen opens and the sheet is left open.
     */
    private void showActionMenu() {
        List<String> options = new ArrayList<>();
        options.add("分享");
        options.add("保存到相册");
        options.add("保存原图（会员功能）");

        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(MNImageBrowser.getCurrentActivity());
        builder.showItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // The URL comes from the browser's current page; the bitmap is looked up in the
                // browser's cache by that URL and is used only as the save-to-album fallback.
                String url = imageUrls.get(MNImageBrowser.getCurrentPosition());
                Bitmap bitmap = MNImageBrowser.getBitmap(url);
                switch (position) {
                    case 0:
                        shareCurrentImage();
                        break;
                    case 1:
                        // A local file path is copied to the album directly; for a web URL
                        // saveLocalFile returns false and the cached bitmap is saved instead.
                        if (!saveLocalFile(url)) {
                            ViewCaptureUtils.saveBitmap(context, bitmap);
                        }
                        break;
                    case 2:
                        String originalUrl = originalImageUrls.get(MNImageBrowser.getCurrentPosition());
                        // A local original is saved without any membership check; only a remote
                        // original checks it, sending non-members to the VIP intro and members to
                        // the downloader.
                        if (!saveLocalFile(originalUrl)) {
                            if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
                                IntentRouter.promptVipIntro(context);
                            } else {
                                ImageDownloader.getInstance().download(originalUrl);
                            }
                        }
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Returns null when there are no URLs, the current position is outside the list, or the cached
     * bitmap is missing or recycled. In card mode the subtitle comes from the same position, or is
     * empty when subtitles are null or too short: with 3 subtitles and position 4 the card gets an
     * empty subtitle.
     */
    private Bitmap getCurrentBitmap() {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return null;
        }
        int position = MNImageBrowser.getCurrentPosition();
        if (position < 0 || position >= imageUrls.size()) {
            return null;
        }
        Bitmap bitmap = MNImageBrowser.getBitmap(imageUrls.get(position));
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (!showShareCard) {
            return bitmap;
        }
        String subtitle = cardSubtitles != null && position < cardSubtitles.size() ? cardSubtitles.get(position) : "";
        return CalligraphyShareCardRenderer.render(context, bitmap, cardTitle, subtitle);
    }

    /**
     * Runs on the worker thread started by saveLocalFile. Any exception while opening or saving
     * counts as a failure instead of propagating, and the result is posted to the main looper
     * because the dialog and the toast must be touched on the UI thread.
     */
    private void saveFileToAlbum(File file, LoadingDialog2 loadingDialog) {
        boolean success = false;
        try (FileInputStream inputStream = new FileInputStream(file)) {
            success = ImageExt.saveToAlbum(inputStream, context, System.currentTimeMillis() + ".jpg", null) != null;
        } catch (Exception ignored) {
        }
        boolean finalSuccess = success;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.showMessage(finalSuccess ? "保存成功" : "保存失败");
        });
    }

    private void onSaveClick(View view) {
        showSaveMenu();
    }

    /**
     * Index 0 shares and any other index saves, matching the option order built in showSaveMenu.
     * The bitmap is fetched on each click so it reflects the page showing now; if none is ready,
     * the share-failed message is shown and the sheet closes.
     */
    private void onSaveMenuItemClick(PickerBottomSheet.Builder builder, AdapterView<?> parent, View view, int position, long id) {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            ToastUtils.showMessage(context.getString(R.string.share_failed));
            builder.dismiss();
            return;
        }
        if (position == 0) {
            showShareDialog(bitmap);
        } else {
            ViewCaptureUtils.saveBitmap(context, bitmap);
        }
        builder.dismiss();
    }

    /**
     * Pushes the button below the status bar with top margin = status bar height + 6dp; if the bar
     * is 24px and 6dp converts to 18px, the margin is 42px. It does nothing when the button has no
     * layout params.
     */
    private void setupMoreButton() {
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) moreButton.getLayoutParams();
        if (params == null) {
            return;
        }
        params.topMargin = ScreenUtils.getStatusBarHeight(context) + CommonUtils2.dpToPx(context, 6.0F);
        moreButton.setLayoutParams(params);
    }

    /**
     * Needs the browser's activity to host the sheet; if the browser is no longer open, nothing is
     * shown.
     */
    private void showShareDialog(Bitmap bitmap) {
        FragmentActivity activity = MNImageBrowser.getCurrentActivity();
        if (activity == null) {
            return;
        }
        ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(activity);
        shareDialog.showShare(2, "", "", "", "", bitmap, 0, null, 0);
        shareDialog.show();
    }

    /**
     * Shows the dialog, fetches the URL on a background task and streams it into the album, then
     * reports in onPostExecute on the main thread. The outcome travels as the string "1" for saved
     * and "0" for any exception.
     */
    private void downloadAndSave(final String url) {
        loadingDialog.show();
        // A URL ending in gif is named .gif and anything else .jpg, with the current time in
        // milliseconds as the base name.
        final String imgId = url.endsWith("gif") ? ".gif" : ".jpg";
        final String imageName = System.currentTimeMillis() + imgId;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String result;
                InputStream is;
                try {
                    String tempUrl = url;
                    // Non-members get a width-limited copy: on a 1080px-wide screen the request
                    // URL becomes url + "?imageView2/2/w/1080".
                    if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
                        tempUrl += "?imageView2/2/w/" + ScreenUtils.getScreenWidth(context);
                    }
                    URL myURL = new URL(tempUrl);
                    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Referer", tempUrl);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.connect();
                    is = conn.getInputStream();
                    // A Content-Length of zero or unknown (-1) is treated as a failure before
                    // anything is written.
                    int length = conn.getContentLength();
                    if (length <= 0) {
                        throw new RuntimeException("无法获取文件");
                    }
                    if (is == null) {
                        throw new RuntimeException("InputStream is null");
                    }
                    ImageExt.saveToAlbum(is, context, imageName, null);
                    result = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "0";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                if ("1".equals(s)) {
                    ToastUtils.showMessage("保存成功");
                } else {
                    ToastUtils.showMessage("保存失败,请检查手机存储权限是否开启");
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the path names an existing regular file and a save has started; it
     * returns false for empty strings, http or https URLs and non-file paths so that callers can
     * fall back. The dialog is shown here and dismissed by saveFileToAlbum once the worker
     * finishes.
     */
    private boolean saveLocalFile(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        LoadingDialog2 loadingDialog = new LoadingDialog2(context, "正在保存...");
        loadingDialog.show();
        new Thread(() -> saveFileToAlbum(file, loadingDialog), "save-local-image").start();
        return true;
    }

    /**
     * Checks login itself and shows the share-failed message when no bitmap is ready for the
     * current page.
     */
    private void shareCurrentImage() {
        if (LCUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            ToastUtils.showMessage(context.getString(R.string.share_failed));
            return;
        }
        showShareDialog(bitmap);
    }

    /**
     * Save menu for card mode, opened from the footer's save button. It requires a signed-in user
     * and an open browser activity, and its two options map to indexes 0 and 1 in
     * onSaveMenuItemClick.
     */
    private void showSaveMenu() {
        if (LCUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        FragmentActivity activity = MNImageBrowser.getCurrentActivity();
        if (activity == null) {
            return;
        }
        List<String> options = new ArrayList<>();
        options.add(context.getString(R.string.caption_share_wechat));
        options.add(context.getString(R.string.save));
        final PickerBottomSheet.Builder pickerBuilder = new PickerBottomSheet.Builder(activity);
        pickerBuilder.showItems(options, (parent, view, position, id) -> onSaveMenuItemClick(pickerBuilder, parent, view, position, id));
    }

    /**
     * Shared setup for both modes. The passed list is rewritten in place with URLs resized to the
     * screen width, so the caller's list changes too. footerView becomes the overlay drawn over
     * the pages, and counterView follows page changes.
     */
    private void bindImageBrowser(ArrayList<String> imageUrls,
                                  int position,
                                  ImageView sharedImageView,
                                  String sharedTransitionName,
                                  View footerView,
                                  TextView counterView,
                                  boolean shareCounterText) {
        this.imageUrls = imageUrls;
        // Must come before the resize loop below, or the originals list would hold resized URLs.
        this.originalImageUrls = new ArrayList<>(imageUrls);
        if (TextUtils.isEmpty(sharedTransitionName)) {
            sharedTransitionName = "";
        }
        for (int i = 0; i < imageUrls.size(); i++) {
            imageUrls.set(i, CommonUtils2.resizeImageUrl(imageUrls.get(i), ScreenUtils.getScreenWidth(context)));
        }
        // Sets the counter for the starting page; later pages update it in onPageSelected.
        setCounterText(counterView, position, imageUrls.size(), shareCounterText);
        MNImageBrowser.with(context)
                .setTransformType(transformType)
                .setIndicatorType(indicatorType)
                .setFullScreenMode(false)
                //自定义的覆盖布局
                .setCustomShadeView(useSharedElement ? footerView : null)
                .setCustomProgressViewLayoutID(usePlaceholder ? 2131559067 : 0)
                //当前位置
                .setCurrentPosition(position)
                //自定义图片加载
                .setImageEngine(imageLoader)
                //数据源
                .setImageList(imageUrls)
                .setScreenOrientationType(screenOrientation)
                .setOnClickListener(new OnImageClickListener() {
                    @Override
                    public void onImageClick(FragmentActivity activity, ImageView view, int position, String url) {
                    }
                })
                .setOnLongClickListener(new OnImageLongClickListener() {
                    @Override
                    public void onImageLongClick(FragmentActivity activity, ImageView view, int position, String url) {
                    }
                })
                //页码改变监听
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The total is read from the browser's own list, which is the resized list
                        // passed to setImageList.
                        setCounterText(counterView, position, MNImageBrowser.getImageList().size(), shareCounterText);
                    }
                })
                .setIndicatorHide(hideIndicator)
                //进入动画
                .setActivityOpenAnime(enterAnimRes)
                //退出动画
                .setActivityExitAnime(exitAnimRes)
                //展示
                .show(sharedImageView, sharedTransitionName);
    }

    @Override
    public void onClick(View view) {
        // The more button registers this instance as its listener, so a click here opens the
        // action menu.
        showActionMenu();
    }

    /**
     * Clears card-mode state left from an earlier showPhotoCards call so that shares use the plain
     * bitmap. The counter is written directly, with 0 as the total for a null list.
     */
    public void showPhotos(ArrayList<String> imageUrls, int position, ImageView sharedImageView, String sharedTransitionName) {
        showShareCard = false;
        cardTitle = null;
        cardSubtitles = null;
        counterView.setText((position + 1) + "/" + (imageUrls != null ? imageUrls.size() : 0));
        moreButton.setOnClickListener(this);
        setupMoreButton();
        bindImageBrowser(imageUrls, position, sharedImageView, sharedTransitionName, rootView, counterView, false);
    }

    /**
     * Card mode with no title or subtitles: shares still go through the card renderer, with a null
     * title and an empty subtitle for every page.
     */
    public void showPhotosPlain(ArrayList<String> imageUrls, int position, ImageView sharedImageView) {
        showPhotoCards(imageUrls, position, sharedImageView, null, null);
    }

    /**
     * Inflates a new footer on each call, wiring close to finish the browser and save to the card
     * save menu. The browser is opened with an empty transition name and the spaced counter
     * format.
     */
    public void showPhotoCards(ArrayList<String> imageUrls, int position, ImageView sharedImageView, String title, ArrayList<String> subtitles) {
        showShareCard = true;
        cardTitle = title;
        cardSubtitles = subtitles;
        final View footerView = LayoutInflater.from(context).inflate(R.layout.calligraphy_photo_browser_bottom_panel, null);
        ImageView closeButton = footerView.findViewById(R.id.closeButton);
        ImageView saveButton = footerView.findViewById(R.id.saveButton);
        TextView counterView = footerView.findViewById(R.id.test_indicator_number);
        closeButton.setOnClickListener(v -> MNImageBrowser.finishImageBrowser());
        saveButton.setOnClickListener(this::onSaveClick);
        bindImageBrowser(imageUrls, position, sharedImageView, "", footerView, counterView, true);
    }

    /**
     * A null counter view is ignored. Position is zero-based: position 2 of 10 gives "3 / 10" in
     * the spaced format and "3/10" otherwise.
     */
    private static void setCounterText(TextView counterView, int position, int total, boolean spacedFormat) {
        if (counterView == null) {
            return;
        }
        counterView.setText(spacedFormat ? (position + 1) + " / " + total : (position + 1) + "/" + total);
    }

}
