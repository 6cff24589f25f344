/*
 * Builds a study card for the current user, with avatar, name, today's date, study counters, a
 * background picture and a quote, then captures it as a bitmap for a share sheet. The quote comes
 * from the passed work's first saved review or its subtitle, or from a random cloud quote when no
 * work is passed. A gallery or camera background is uploaded through OssManager, saved as a cloud
 * file and scanned by a cloud function, and is shown only if the scan returns true. The package
 * callback classes run that chain and reach this activity through the static accessors.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.utils.ActivitySetup;
import com.daltetec.com.xichuangzhu.utils.LocaleHelper;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlanShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for ExcerptPictureActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_EXCERPT_PICTURE = 104;
    private ImagePickerLauncher picturer;
    private View captureView;
    private View previewLayout;
    private View actionsLayout;
    private View loadingView;
    private TextView nameText;
    private ImageView avatarImage;
    private TextView dateText;
    private ImageView shareImage;
    private TextView studiedCountText;
    private TextView continualDaysText;
    private TextView studyDaysText;
    private TextView authorText;
    private TextView quoteText;
    /**
     * Work parsed from the intent's work extra; when null, a random cloud quote is used instead.
     */
    private Works work;
    /**
     * Shown for the whole upload and scan chain; each success or failure end of that chain
     * dismisses it from one of the callback classes.
     */
    private LoadingDialog2 progressDialog;

    /**
     * Runs from the post queued in startShare, so the capture is taken after those visibility
     * changes are laid out. It then restores the controls, and a null bitmap means no share sheet
     * opens.
     */
    private void showResultPreview() {
        Bitmap bitmap = ViewCaptureUtils.captureViewBitmap(this, captureView, 0);
        previewLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.preview_close).setVisibility(View.VISIBLE);
        actionsLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (bitmap == null) return;
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(this);
        dialog.showShare(4, "", "", "", "", bitmap, 0, null, 0);
        dialog.show();

    }

    /**
     * Only the first picked path is uploaded; a null or empty list is ignored.
     */
    private void uploadFirstPicked(List<String> images) {
        if (images != null && !images.isEmpty()) {
            String url = images.get(0);
            this.uploadImage(url);
        }
    }

    /**
     * Option 0 opens ExcerptPictureActivity with no checks. Options 1 and 2 first need a logged-in
     * user and a bound phone, and either check can redirect and end the handler here.
     */
    private void showPickOptions() {
        List<String>list = new ArrayList<>();
        list.add(getString(R.string.poem_photo));
        list.add(getString(R.string.get_picture));
        list.add(getString(R.string.get_picture_catture));
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        //设置文本
        builder.showItems(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                builder.dismiss();
                if (position == 0) {
                    startActivityForResult(new Intent(PlanShareActivity.this, ExcerptPictureActivity.class), REQUEST_EXCERPT_PICTURE);
                    return;
                }
                if (!CommonUtils2.checkLoginOrRedirect(PlanShareActivity.this)) return;
                if (!PhoneBindChecker.ensurePhoneBound(PlanShareActivity.this)) return;

                if (position == 1) {
                    picturer.open(1);
                } else if (position == 2) {
                    picturer.openCamera2();
                }

            }

        });
    }

    /**
     * Package-level accessors for the upload callback classes, which cannot read these private
     * fields.
     */
    static ImageView getShareImage(PlanShareActivity activity) {
        return activity.shareImage;
    }

    static LoadingDialog2 getProgressDialog(PlanShareActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Hides the preview, close button and action bar and shows the loading view, then posts the
     * capture so it runs after the next layout pass.
     */
    private void startShare() {
        previewLayout.setVisibility(View.GONE);
        findViewById(R.id.preview_close).setVisibility(View.GONE);
        actionsLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        captureView.requestLayout();
        captureView.post(() -> showResultPreview());
    }

    /**
     * Shows the progress dialog before uploading. A new ShareUploadCallback holding this local
     * path is set as listener before each upload.
     */
    private void uploadImage(String url) {
        progressDialog.show();
        OssManager manager = OssManager.getInstance();
        manager.init();
        manager.setUploadListener(new ShareUploadCallback(this, url));
        manager.uploadImage(url);
    }

    private void loadRandomImage() {
        // Errors are ignored; the background only changes when an object comes back.
        CloudApi.callRpc("getRandomNarrowShareImage", null, new FunctionCallback<LCObject>() {
            @Override
            public void done(LCObject imageResource, LCException e) {
                if (imageResource != null) {
                    LCFile file = imageResource.getLCFile("image");
                    // 处理返回的LCFile
                    String url = file.getUrl();
                    // Asks CommonUtils2 for a resized URL with 1080 as the size before loading.
                    url = CommonUtils2.resizeImageUrl(url, 1080);
                    ImageLoadUtils.loadImageSimple(url, shareImage);
                }
            }
        });
    }

    private void loadRandomQuote() {
        CloudApi.callFunction("getRandomQuoteForVivoCard", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // Expects a map with a quote string and a work map that holds title and author.
                // Any other shape, or a failed cast, is swallowed and the previous texts stay.
                if (object instanceof Map) {
                    try {
                        Map<String, Object> result = (Map<String, Object>) object;
                        String quote = (String) result.get("quote");
                        Map<String, String> work = (Map<String, String>) result.get("work");
                        String title = work.get("title");
                        String author = work.get("author");
                        LogUtils.e("ss===" + quote + title + author);
                        authorText.setText(author + " 《" + title + "》");
                        quoteText.setText(quote);
                    } catch (Exception ignored) {

                    }
                }

            }
        });
    }

    private void initViews() {
        captureView = findViewById(R.id.share_content_wrapper);
        previewLayout = findViewById(R.id.share_image_bg);
        previewLayout.setOnClickListener(this);
        findViewById(R.id.preview_close).setOnClickListener(this);
        actionsLayout = findViewById(R.id.share_action);
        actionsLayout.setOnClickListener(this);
        loadingView = findViewById(R.id.loading);
        findViewById(R.id.share_back_action).setOnClickListener(this);
        nameText = findViewById(R.id.share_username);
        avatarImage = findViewById(R.id.share_avatar);
        dateText = findViewById(R.id.share_date);
        studiedCountText = findViewById(R.id.tv_studied_count);
        continualDaysText = findViewById(R.id.tv_continual_study_days);
        studyDaysText = findViewById(R.id.tv_study_days);
        authorText = findViewById(R.id.share_work_author);
        quoteText = findViewById(R.id.share_quote_text);
        // With no current user, the name, date and counters keep their layout defaults.
        LCUser user = LCUser.getCurrentUser();
        if (user == null) return;
        // The avatar load is wrapped so a missing avatar file does not stop the remaining fields
        // from being filled.
        try {
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(user.getLCFile("avatar").getUrl(), 200), avatarImage);
        } catch (Exception e) {

        }

        nameText.setText(user.getUsername());
        dateText.setText(new SimpleDateFormat("yyyy 年 M 月 d 日").format(new Date()));
        studiedCountText.setText(user.getInt("studiedWorksCount") + "");
        continualDaysText.setText(user.getInt("continualStudyDays") + "");
        studyDaysText.setText(user.getInt("studyDays") + "");



    }

    private void loadWorkShare() {
        if (work != null) {
            authorText.setText(work.getAuthor() + " 《" + work.getTitle() + "》");
            // Reads the saved reviews for the work's local id through CollectionDao; the first
            // review's quote is used, otherwise the subtitle.
            List<Review> reviews = (new CollectionDao(this)).getReviewsByWorkId(work.getLocalWorkId());
            if (reviews != null && reviews.size() > 0) {
                Review review = reviews.get(0);
                quoteText.setText(review.getQuote());
            } else {
                quoteText.setText(work.getSubTitle());
            }
        } else {
            loadRandomQuote();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources resolve in its locale.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        // Applies LocaleHelper's locale on every call, so each caller gets adjusted resources.
        Resources resources = super.getResources();
        LocaleHelper.applyToResources(resources);
        return resources;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An excerpt picture URL is resized and loaded directly, without the upload and scan used
        // for gallery and camera images.
        if (requestCode == REQUEST_EXCERPT_PICTURE && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("url");
            if (url != null) {
                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(url, 1080), shareImage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_action: {
                // Sharing needs a login; checkLoginOrRedirect can send the user away, and then
                // nothing is captured.
                if (!CommonUtils2.checkLoginOrRedirect(this)) {
                    return;
                }
                startShare();
            }
            break;
            case R.id.share_back_action:
                finish();
                break;
            case R.id.share_image_bg:
            // Tapping the background and tapping the close button both open the picture options.
            case R.id.preview_close:
                showPickOptions();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale goes onto the new configuration before the framework handles it, and onto the
        // resources again afterwards.
        LocaleHelper.applyToConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyToResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivitySetup.prepare(this);
        super.onCreate(savedInstanceState);
        setTheme(R.style.XczTheme_SlideLight);
        StatusBarDarkMode.apply(this);
        // The dialog and picker exist before any pick can happen, and the picker listener forwards
        // picked images into the upload chain.
        progressDialog = new LoadingDialog2(this, "图片审核中");
        picturer = new ImagePickerLauncher(this);
        picturer.setListener((images) -> uploadFirstPicked(images));
        setContentView(R.layout.activity_plan_share_layout);
        getWindow().setEnterTransition(new Fade().setDuration(500));
        getWindow().setExitTransition(new Fade().setDuration(200));
        work = (Works) CloudApi.parseObject(getIntent().getStringExtra("work"));
        // shareImage is found before loadRandomImage so the async callback has a target. initViews
        // runs before the quote loaders because they write to authorText and quoteText.
        shareImage = findViewById(R.id.share_image_bg_image);
        loadRandomImage();
        initViews();
        if (work == null) {
            loadRandomQuote();
        } else {
            loadWorkShare();
        }

    }

}
