/*
 * Shows one poem as sixteen swipeable share-card templates and lets a signed-in user save or share
 * the current card as an image. The static launch helpers pack the work's fields into Intent
 * extras. onCreate then takes one of two paths: loadWorkFromIntent, which can fall through to a
 * local database read or a cloud getWorkById call, or initFromPostCard in post-card mode. Each
 * successful path ends in showLoadedWork, which builds the tab strip, ViewPager and layout
 * listeners once. Templates are created lazily by getOrCreateTemplate and sized together by posted
 * layoutAllTemplates passes. In post-card mode a StyleOverride is installed on PoemShareLayout,
 * and this activity acts as the editor sheet's host.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.daltetec.com.xichuangzhu.vip.quotes.TpCheckRowBuilder;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PBgTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PClassicalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PNoteTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PRoundVTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PVerticalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoemShareLayout;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoetryDividerTemplateH;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoetryDividerTemplateV;
import com.daltetec.com.xichuangzhu.vip.shareviews.StyleOverride;
import com.daltetec.com.xichuangzhu.widget.SelectImageView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

/**
 * 诗歌分享页面
 */
public class PoetryShareActivity extends BaseShareActivity implements View.OnClickListener, ShareCardEditorSheet.EditorHost {

    /**
     * Intent extra keys shared by the launch helpers and the loaders. The object id travels under
     * the literal key "workId", and a serialized work under the literal key "works"; neither key
     * has a constant.
     */
    public static final String EXTRA_CARD_TITLE = "card_title";
    public static final String EXTRA_CARD_CONTENT = "card_content";
    public static final String EXTRA_CARD_AUTHOR = "card_author";
    public static final String EXTRA_CARD_DYNASTY = "card_dynasty";
    public static final String EXTRA_CARD_KIND = "card_kind";
    public static final String EXTRA_CARD_KIND_CN = "card_kind_cn";
    public static final String EXTRA_CARD_LAYOUT = "card_layout";
    public static final String EXTRA_LOCAL_WORK_ID = "local_work_id";
    public static final String EXTRA_SHOW_META_TOGGLES = "show_meta_toggles";
    public static final String EXTRA_PREFILL_IMAGE = "prefill_image";
    public static final String EXTRA_FROM_POST_CARD = "from_post_card";
    public static final String EXTRA_FETCH_WORK = "fetch_work";
    public static final String EXTRA_CONTENT_EDITABLE = "content_editable";
    /**
     * Page selected when a prefill image is supplied; createTemplate builds a PVerticalTemplate at
     * this index.
     */
    private static final int VERTICAL_PAGE_INDEX = 9;

    private ProgressBar loadingProgress;
    private TextView errorText;
    private TextView retryText;
    private View placeholderView;
    private View contentView;
    private View shareButton;
    private View saveImageButton;
    private View syncButton;
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout tabContainer;
    private HorizontalScrollView tabScroll;
    /**
     * Pending tab-strip scroll, kept so that a newer page selection can cancel an older scroll
     * that has not run yet.
     */
    private Runnable scrollTabRunnable;
    private ViewPager pager;
    private View headerView;
    private View bottomBar;
    private String prefillImagePath;
    /**
     * Records whether the round-picture template was the current page when
     * setRoundTemplateSelected last opened the image picker.
     */
    private boolean roundTemplateSelected = false;
    private boolean showMetaToggles = false;
    private boolean fromPostCard = false;
    private boolean contentEditable = false;
    /**
     * Created in initData; getCardState hands it to the editor sheet, and restoreOriginal copies a
     * snapshot into this same instance.
     */
    private StyleOverride templateSettings;
    /**
     * The work that every template renders. Templates are constructed with this reference, and
     * saveEdits and restoreOriginal change it in place before refreshing the templates.
     */
    private Works work;
    /**
     * Object id used by the retry link and by getWorkById. When it is empty, showLoadError hides
     * the retry link and applyFallbackWork finishes the screen instead of showing an error.
     */
    private String workObjectId;
    /**
     * Generation counter for async loads. loadWorkById and loadLocalWorkAsync each capture
     * ++requestSerial, and showLoadedWork increments it as well. A callback whose captured value
     * no longer matches is dropped. For example, a local read captures 1, the work is then shown
     * by another path, which makes the counter 2, and the late local result is ignored.
     */
    private int requestSerial = 0;
    /**
     * Set after the first showLoadedWork. It keeps initData from running twice, turns showLoading
     * and showLoadError into no-ops, and gates saving, sharing and refreshPreview.
     */
    private boolean dataLoaded = false;
    private ImagePickerLauncher imagePicker;
    /**
     * Only the first selected path is uploaded; a null or empty list does nothing.
     */
    private ImagePickerLauncher.OnImagesSelectedListener pickerCallback = new ImagePickerLauncher.OnImagesSelectedListener() {
        @Override
        public void onImagesSelected(List<String> list) {
            if (list != null && list.size() > 0) {
                uploadAndReview(list.get(0));
            }
        }
    };
    /**
     * One lazily filled slot per template. Its length comes from TEMPLATE_DESCRIPTIONS and is the
     * pager's page count, so createTemplate's cases 0 to 15 and both icon arrays must stay the
     * same length and order.
     */
    private BaseTemplate[] templates = new BaseTemplate[TEMPLATE_DESCRIPTIONS.length];
    /**
     * 模板名称数组
     */
    private static final String[] TEMPLATE_DESCRIPTIONS = new String[]{
            "横排书笺",
            "竖排书笺，作者左下",
            "竖排书笺，作者左下，带分隔线",
            "竖排书笺，作者左上",
            "竖排书笺，经典样式",
            "横排线笺",
            "横排单框",
            "竖排线笺",
            "竖排线笺，作者左上",
            "横幅配图",
            "圆形配图",
            "装饰底图",
            "装饰底图",
            "装饰底图",
            "装饰底图",
            "装饰底图"
    };
    /**
     * Drawable ids for each tab's selected state. initVp creates one tab per entry, so this array
     * sets the tab count, and normalIconIds is read at the same index.
     */
    private final int[] selectedIconIds = new int[]{
            2131232855,
            2131232858,
            2131232858,
            2131232858,
            2131232858,
            2131232873,
            2131232873,
            2131232875,
            2131232875,
            2131232857,
            2131232861,
            2131232863,
            2131232865,
            2131232867,
            2131232869,
            2131232871,
    };
    /**
     * Unselected-state icons, paired index by index with selectedIconIds.
     */
    private final int[] normalIconIds = new int[]{
            2131232856,
            2131232859,
            2131232859,
            2131232859,
            2131232859,
            2131232874,
            2131232874,
            2131232876,
            2131232876,
            2131232860,
            2131232862,
            2131232864,
            2131232866,
            2131232868,
            2131232870,
            2131232872,
    };
    /**
     * The highlighted tab. onPageSelected moves the highlight from it to the new tab, and a tab
     * click that matches it is ignored.
     */
    private SelectImageView selectedTabView;

    // ===== 外部跳转 =====

    /**
     * 跳转到分享页
     */
    public static void launch(Context context, Works works, boolean showMetaToggles) {
        // Launches without a prefill image, so EXTRA_PREFILL_IMAGE is never set on this path.
        launchWithImage(context, works, showMetaToggles, null);
    }

    /**
     * 以默认选项跳转到分享页
     */
    public static void launchForWork(Context context, Works works) {
        // Same as launch, with the meta toggle rows turned off.
        launchWithImage(context, works, false, null);
    }

    /**
     * Copies the work's display fields into plain string extras. Each field prefers the getter and
     * falls back to the raw keys; for example, a work with an empty getTitle() but a filled
     * "titleTr" sends the titleTr text. A null context is ignored, and a null work only shows a
     * toast without starting the activity.
     */
    private static void launchWithImage(Context context, Works works, boolean showMetaToggles, String prefillImagePath) {
        if (context == null) {
            return;
        }
        if (works == null) {
            ToastUtils.showMessage(context.getString(2131953285));
            return;
        }

        Intent intent = new Intent(context, PoetryShareActivity.class);
        // firstNonEmpty yields "" rather than null, so these four keys are always present. As a
        // result buildWorkFromIntent never returns null for this launch, and hasRawBody alone
        // decides whether the extras are enough.
        intent.putExtra(EXTRA_CARD_TITLE, firstNonEmpty(works.getTitle(), firstNonEmptyField(works, "title", "titleTr")));
        intent.putExtra(EXTRA_CARD_CONTENT, firstNonEmpty(works.getContent(), firstNonEmptyField(works, "content", "contentTr")));
        intent.putExtra(EXTRA_CARD_AUTHOR, firstNonEmpty(works.getAuthor(), firstNonEmptyField(works, "authorName", "authorNameTr")));
        intent.putExtra(EXTRA_CARD_DYNASTY, firstNonEmpty(works.getDynasty(), firstNonEmptyField(works, "dynasty", "dynastyTr")));
        intent.putExtra(EXTRA_CARD_KIND, firstNonEmpty(works.getKind(), firstNonEmptyField(works, "kind", "kind")));
        intent.putExtra(EXTRA_CARD_KIND_CN, firstNonEmpty(works.getKind_cn(), firstNonEmptyField(works, "kindCN", "kindCN")));
        // Layout is always written, as "" when the work has none; buildWorkFromIntent skips empty
        // layouts.
        intent.putExtra(EXTRA_CARD_LAYOUT, works.getLayout() == null ? "" : works.getLayout());
        // The local id is written only when it is positive, because 0 is the default that
        // getIntExtra reads back for "absent".
        if (works.getLocalWorkId() > 0) {
            intent.putExtra(EXTRA_LOCAL_WORK_ID, works.getLocalWorkId());
        }
        // Uses the literal "workId" key that launchFromPost and both loaders also read.
        if (!TextUtils.isEmpty(works.getObjectId())) {
            intent.putExtra("workId", works.getObjectId());
        }
        intent.putExtra(EXTRA_SHOW_META_TOGGLES, showMetaToggles);
        if (!TextUtils.isEmpty(prefillImagePath)) {
            intent.putExtra(EXTRA_PREFILL_IMAGE, prefillImagePath);
        }
        context.startActivity(intent);
    }

    /**
     * 从帖子卡片跳转到分享页。
     * fetchFromCloud 为 true 且卡片字段没有正文时按 workId 拉取作品；为 false 时只使用卡片上已有字段。
     */
    public static void launchFromPost(Context context, String workId, String title, String text,
                                      String author, String imagePath,
                                      boolean fetchFromCloud, boolean editable) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PoetryShareActivity.class);
        // Marks post-card mode, which onCreate routes to initFromPostCard and which enables the
        // editor. Null texts become "" so the card keys are always present and
        // buildWorkFromCardExtras does not return null for this launch.
        intent.putExtra(EXTRA_FROM_POST_CARD, true);
        intent.putExtra(EXTRA_FETCH_WORK, fetchFromCloud);
        intent.putExtra(EXTRA_CONTENT_EDITABLE, editable);
        intent.putExtra("workId", workId == null ? "" : workId);
        intent.putExtra(EXTRA_CARD_TITLE, title == null ? "" : title);
        intent.putExtra(EXTRA_CARD_CONTENT, text == null ? "" : text);
        intent.putExtra(EXTRA_CARD_AUTHOR, author == null ? "" : author);
        if (!TextUtils.isEmpty(imagePath)) {
            intent.putExtra(EXTRA_PREFILL_IMAGE, imagePath);
        }
        context.startActivity(intent);
    }

    // ===== 静态工具方法 =====

    public static boolean isFromPostCardContext(Context context) {
        // Walks down through ContextWrapper base contexts, for example a themed wrapper around
        // this activity, until it reaches a PoetryShareActivity. A context that is not a wrapper,
        // or a chain that never reaches this activity, yields false.
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof PoetryShareActivity) {
                return ((PoetryShareActivity) current).fromPostCard;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return false;
    }

    // ===== 生命周期 =====

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is created and given its listener before anything else, because
        // onActivityResult forwards every result to it.
        imagePicker = new ImagePickerLauncher(this);
        imagePicker.setListener(pickerCallback);
        setContentView(2131558596);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(2131100892));
        bindViews();
        // Save and share stay disabled and dimmed until showLoadedWork enables them.
        setActionsEnabled(false);
        // Literal key equal to EXTRA_SHOW_META_TOGGLES; setupBottomToolbar reads this flag.
        showMetaToggles = getIntent().getBooleanExtra("show_meta_toggles", false);

        fromPostCard = getIntent().getBooleanExtra(EXTRA_FROM_POST_CARD, false);
        contentEditable = getIntent().getBooleanExtra(EXTRA_CONTENT_EDITABLE, false);
        // Post-card launches use only the card extras and an optional fetch; every other launch
        // goes through the multi-source fallback chain.
        if (fromPostCard) {
            initFromPostCard();
        } else {
            loadWorkFromIntent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the picker first. A result for request 104 with RESULT_OK
        // carries an image url in its "url" extra, which is then applied to all created templates
        // and remembered for later ones.
        imagePicker.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104 && resultCode == RESULT_OK) {
            String imageUrl = data.getStringExtra("url");
            onImageApproved(imageUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // The override is set on PoemShareLayout through a class-level call, not on a single view,
        // so it is reset here to stop it applying once this screen is gone.
        PoemShareLayout.setStyleOverride(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // All three buttons need a signed-in LCUser; without one the login screen opens and the
        // click is dropped.
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case 2131365121:
                saveImage();
                break;
            // Font button. The listener is set on the shared FontManager instance before the sheet
            // opens. Both loadComplete and checkComplete refresh the application typeface and then
            // re-render all templates.
            case 2131363302:
                FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().refreshTypeface();
                        refreshPreview();
                    }
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().refreshTypeface();
                        refreshPreview();
                    }
                });
                FontManager.getInstance().openFontSheet(PoetryShareActivity.this, 2);
                break;
            case 2131365270:
                shareImage();
                break;
        }
    }

    private void saveImage() {
        // Nothing happens before data is shown. Templates that measure their content export
        // getExportView instead of the on-screen share view, and a template whose canExport is
        // false is skipped silently.
        if (!dataLoaded || pager == null) {
            return;
        }
        BaseTemplate template = getOrCreateTemplate(pager.getCurrentItem());
        if (template.canExport()) {
            if (template.measuresContent()) {
                ViewCaptureUtils.captureWithFooter(this, template.getExportView(), 0);
                return;
            }
            ViewCaptureUtils.captureWithFooter(this, template.getShareView(), 0);
        }
    }

    private void shareImage() {
        if (!dataLoaded || pager == null) {
            return;
        }
        BaseTemplate template = getOrCreateTemplate(pager.getCurrentItem());
        if (template.canExport()) {
            // The capture view and flags go into fields inherited from BaseShareActivity before
            // the popup opens. The choice between export view and share view mirrors saveImage.
            screenShotMeasureContent = template.measuresContent();
            screenShotView = screenShotMeasureContent ? template.getExportView() : template.getShareView();
            shType = 4;
            isAdd = 0;
            showSharePopupWindow();
        }
    }

    // ===== 作品加载 =====

    private void loadWorkFromIntent() {
        // Sources in priority order: card extras with a raw body, then the serialized "works"
        // extra with a raw body, then the local database by id, then the cloud by object id. If
        // none applies, the screen finishes or shows an error.
        Works intentWork = buildWorkFromIntent();
        if (intentWork != null && intentWork.hasRawBody()) {
            work = intentWork;
            workObjectId = intentWork.getObjectId();
            showLoadedWork();
            return;
        }

        Works payloadWork = (Works) CloudApi.deserialize(getIntent().getStringExtra("works"));
        if (payloadWork != null && payloadWork.hasRawBody()) {
            work = payloadWork;
            showLoadedWork();
            return;
        }
        // A work without a body is still kept, with the payload preferred over the extras. It
        // supplies the local and object ids below, and loadWorkById shows it if the cloud result
        // lacks a body.
        if (payloadWork != null) {
            work = payloadWork;
        } else if (intentWork != null) {
            work = intentWork;
        }

        int localWorkId = getIntent().getIntExtra(EXTRA_LOCAL_WORK_ID, 0);
        // A missing extra reads as 0, in which case the partial work's own local id is used.
        if (localWorkId <= 0 && work != null) {
            localWorkId = work.getLocalWorkId();
        }
        String objectId = getIntent().getStringExtra("workId");
        if (TextUtils.isEmpty(objectId) && work != null) {
            objectId = work.getObjectId();
        }
        workObjectId = objectId;
        // The local store is tried before the cloud. onWorkLoaded falls back to workObjectId when
        // the local row is missing or has no body.
        if (localWorkId > 0) {
            showLoading();
            loadLocalWorkAsync(localWorkId);
            return;
        }

        if (!TextUtils.isEmpty(objectId)) {
            showLoading();
            loadWorkById(objectId);
            return;
        }

        // With nothing to show and no id to fetch by, the screen closes. A partial work with no
        // ids leads to an error instead, and its retry link stays hidden because workObjectId is
        // empty.
        if (work == null) {
            finish();
            return;
        }
        showLoadError();
    }

    private void loadWorkById(String workId) {
        if (TextUtils.isEmpty(workId)) {
            showLoadError();
            return;
        }
        // Recorded here so that retry and applyFallbackWork see the id even when the request
        // fails.
        workObjectId = workId;
        // Bumping the serial makes any earlier pending request stale.
        final int currentRequest = ++requestSerial;

        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, LCException e) {
                // Results from superseded requests, or results arriving after finish(), are
                // dropped.
                if (currentRequest != requestSerial || isFinishing()) {
                    return;
                }
                // Post-card mode accepts any title, content or author text, while the regular path
                // needs a raw body. A null result or an error counts as failure, and the
                // LCException is not inspected. On failure, post-card mode rebuilds the work from
                // the card extras; otherwise a held work with a body is shown, or the error panel.
                boolean hasContent = works != null && (fromPostCard ? hasWorkContent(works) : works.hasRawBody());
                if (hasContent) {
                    work = works;
                    showLoadedWork();
                } else if (fromPostCard) {
                    applyFallbackWork();
                } else if (work != null && work.hasRawBody()) {
                    showLoadedWork();
                } else {
                    showLoadError();
                }
            }
        });
    }

    private void loadLocalWorkAsync(int localWorkId) {
        final int currentRequest = ++requestSerial;
        // The database read runs off the UI thread. Any exception leaves localWork null, which
        // onWorkLoaded treats as not found. The id is passed as a decimal string.
        new Thread(() -> {
            Works localWork = null;
            try {
                CollectionDao dao = new CollectionDao(getApplicationContext());
                localWork = dao.getWorkById(localWorkId + "");
            } catch (Exception ignored) {
            }
            final Works resultWork = localWork;
            // The result returns to the UI thread because onWorkLoaded changes views.
            runOnUiThread(() -> onWorkLoaded(currentRequest, resultWork));
        }).start();
    }

    private void onWorkLoaded(int currentRequest, Works works) {
        // The stale check matches loadWorkById, so a local result that arrives after a newer
        // request or after showLoadedWork is ignored.
        if (currentRequest != requestSerial || isFinishing()) {
            return;
        }
        if (works != null && works.hasRawBody()) {
            work = works;
            showLoadedWork();
            return;
        }
        // A missing or body-less local row falls back to the cloud when an object id is known.
        if (!TextUtils.isEmpty(workObjectId)) {
            loadWorkById(workObjectId);
            return;
        }
        showLoadError();
    }

    // ===== 帖子卡片启动 =====

    /**
     * 初始化帖子卡片分享模式。
     * <p>
     * 本地 extras 有正文时直接展示；
     * 否则仅当 fetchWork=true 且有 workId 时才请求 getWorkById。
     */
    private void initFromPostCard() {
        String workId = getIntent().getStringExtra("workId");
        boolean fetchWork = getIntent().getBooleanExtra(EXTRA_FETCH_WORK, false);
        Works localWork = buildWorkFromCardExtras();
        // hasWorkContent is satisfied by any one non-empty title, content or author key.
        boolean localReady = hasWorkContent(localWork);

        if (localReady) {
            // applyFallbackWork rebuilds the work from the same extras, so localWork here only
            // serves the readiness check.
            applyFallbackWork();
            return;
        }

        // workObjectId is still unset at this point. An empty card that is not fetched therefore
        // makes applyFallbackWork show a toast and finish, rather than an error panel.
        if (!fetchWork || TextUtils.isEmpty(workId)) {
            applyFallbackWork();
            return;
        }

        showLoading();
        loadWorkById(workId);
    }

    private void applyFallbackWork() {
        // The work is rebuilt only from title, content and author, even after a failed fetch.
        work = buildWorkFromCardExtras();
        if (hasWorkContent(work)) {
            showLoadedWork();
        } else if (!TextUtils.isEmpty(workObjectId)) {
            showLoadError();
        } else {
            ToastUtils.showMessage(getString(2131953502));
            finish();
        }
    }

    // ===== 数据初始化 =====

    private void initData() {
        // Runs once, from showLoadedWork. The font sync and typeface refresh happen before initVp
        // builds the first template. The style override is installed before initVp so the first
        // template is created with it in place. The prefill image is applied after the adapter
        // exists so the vertical page can be selected.
        FontManager.ensurePoetryShareSynced(this);
        XichuangzhuApplication.getInstance().refreshTypeface();
        setupBottomToolbar();
        View shareEditButton = findViewById(2131365264);
        // A StyleOverride exists only in post-card mode. getCardState returns null otherwise, and the
        // style override is cleared again in onDestroy.
        if (fromPostCard) {
            templateSettings = new StyleOverride();
            PoemShareLayout.setStyleOverride(templateSettings);
            if (shareEditButton != null) {
                shareEditButton.setVisibility(View.VISIBLE);
                shareEditButton.setOnClickListener(this::onEditButtonClick);
            }
        } else if (shareEditButton != null) {
            shareEditButton.setVisibility(View.GONE);
        }
        initVp();
        applyPrefillImage();
        registerLayoutListeners();
        requestLayoutUpdate();
    }

    private void setupBottomToolbar() {
        // Toggle rows exist only when the launch asked for them; each toggle change calls
        // rebindTemplates.
        if (!showMetaToggles) {
            return;
        }
        LinearLayout toolbar = findViewById(2131362798);
        TpCheckRowBuilder.populateRows(
                toolbar, TpCheckRowBuilder.poetryShareKeys,
                this::rebindTemplates);
    }

    private void rebindTemplates() {
        // Only created templates are re-run. Slots that are still empty pick up the change when
        // built, because getOrCreateTemplate calls onReady.
        for (BaseTemplate template : templates) {
            if (template != null) {
                template.onReady();
            }
        }
        requestLayoutUpdate();
    }

    /**
     * The back, share, save and font buttons are used without null checks, so the layout must
     * provide them. The retry and more views are optional.
     */
    private void bindViews() {
        backButton = findViewById(2131365262);
        backButton.setOnClickListener(this::onBackClick);
        tabContainer = findViewById(2131364293);
        tabScroll = findViewById(2131364291);

        placeholderView = findViewById(2131364295);
        titleText = findViewById(2131365299);
        headerView = findViewById(2131363176);
        bottomBar = findViewById(2131362233);
        pager = findViewById(2131365300);
        shareButton = findViewById(2131365270);
        saveImageButton = findViewById(2131365121);
        syncButton = findViewById(2131363302);

        shareButton.setOnClickListener(this);
        saveImageButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        contentView = findViewById(2131365289);
        loadingProgress = findViewById(2131365291);
        errorText = findViewById(2131365290);
        retryText = findViewById(2131365292);
        if (retryText != null) {
            retryText.setOnClickListener(this::onRetryClick);
        }
        View toolbarMore = findViewById(2131365293);
        if (toolbarMore != null) {
            toolbarMore.setOnClickListener(this::onMoreClick);
        }
        ThemeHelper.applyTo(bottomBar);
    }

    // ===== Tab与ViewPager初始化 =====

    private void initVp() {
        // 先创建默认第一个模板
        createFirstTemplate();
        // One tab per icon entry; the tag holds the page index that the tab selects. A tab click
        // only moves the pager, so clicks and swipes share the highlight logic in onPageSelected.
        for (int i = 0; i < selectedIconIds.length; i++) {
            final SelectImageView imageView = new SelectImageView(this, selectedIconIds[i], normalIconIds[i]);
            final int index = i;
            imageView.setTag(index);
            if (index < TEMPLATE_DESCRIPTIONS.length) {
                imageView.setContentDescription(TEMPLATE_DESCRIPTIONS[index]);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    CommonUtils2.dpToPx(this, 30),
                    CommonUtils2.dpToPx(this, 35)
            );
            params.leftMargin = CommonUtils2.dpToPx(this, 10);
            params.rightMargin = CommonUtils2.dpToPx(this, 10);
            tabContainer.addView(imageView, params);
            // The first tab is highlighted directly because the pager starts on page 0 without
            // firing onPageSelected.
            if (i == 0) {
                imageView.setSelected(true);
                selectedTabView = imageView;
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTabView == imageView) {
                        return;
                    }
                    // Re-tapping the highlighted tab is ignored; any other tap triggers
                    // onPageSelected through the pager.
                    pager.setCurrentItem((int) imageView.getTag());
                }
            });
        }
        // Pages are built on demand through getOrCreateTemplate. A template that needs vertical
        // scrolling is wrapped in a NestedScrollView, and destroyItem detaches only that wrapper
        // from the pager. The template therefore stays inside the wrapper, and the wrapper is
        // reused when the page is instantiated again.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return templates.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseTemplate template = getOrCreateTemplate(position);
                if (template.needsScrollContainer()) {
                    NestedScrollView scrollView;
                    // 模板已在滚动容器中时复用该容器
                    if (template.getParent() instanceof NestedScrollView) {
                        scrollView = (NestedScrollView) template.getParent();
                    } else {
                        // 模板未被添加，或者父布局非 ScrollView
                        if (template.getParent() != null) {
                            ((ViewGroup) template.getParent()).removeView(template);
                        }
                        scrollView = createScrollContainer(container);
                        // 将模板添加到新建的 ScrollView 中，高度使用 WRAP_CONTENT
                        scrollView.addView(template, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // A reused wrapper may still have a parent. It is detached first because
                    // ViewGroup.addView throws for a child that already has one.
                    if (scrollView.getParent() != null) {
                        ((ViewGroup) scrollView.getParent()).removeView(scrollView);
                    }
                    container.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // A freshly built or reattached page gets new insets and sizes from the next
                    // layout pass.
                    requestLayoutUpdate();
                    return scrollView;
                } else {
                    if (template.getParent() != null) {
                        ((ViewGroup) template.getParent()).removeView(template);
                    }

                    container.addView(template);

                    requestLayoutUpdate();
                    return template;
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });
        // Only neighbouring pages stay attached. Pages further away are removed by destroyItem,
        // but their templates remain cached in templates.
        pager.setPageMargin(CommonUtils2.dpToPx(this, 20));
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Tab index equals page index. Any scroll that is still pending is cancelled, and
                // the new scroll is posted so that widths are measured when it runs. x centres the
                // tab; for example, a tab at left 900 with width 90 in a strip 1080 wide gives 900
                // - (1080 - 90) / 2 = 405. HorizontalScrollView clamps negative results to 0.
                final SelectImageView selectImageView = (SelectImageView) tabContainer.getChildAt(position);
                selectImageView.setSelected(true);
                selectedTabView.setSelected(false);
                selectedTabView = selectImageView;
                if (scrollTabRunnable != null) {
                    tabContainer.removeCallbacks(scrollTabRunnable);
                }
                scrollTabRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int x = selectImageView.getLeft() - (tabScroll.getWidth() - selectImageView.getWidth()) / 2;
                        tabScroll.smoothScrollTo(x, 0);
                        scrollTabRunnable = null;
                    }
                };
                tabScroll.post(scrollTabRunnable);
                // Attached scroll wrappers jump back to the top, so a page shown again starts at
                // its beginning.
                resetScrollPositions();
                requestLayoutUpdate();
                // 通知已打开的编辑面板
                ShareCardEditorSheet sheet = (ShareCardEditorSheet)
                        getSupportFragmentManager().findFragmentByTag("share_card_editor");
                // The editor sheet re-evaluates its state because canEdit and canShowActions
                // depend on the current template.
                if (sheet != null) {
                    sheet.updateEnabledState();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private NestedScrollView createScrollContainer(ViewGroup container) {
        NestedScrollView scrollView = new NestedScrollView(container.getContext());
        // With fillViewport off, the template keeps its WRAP_CONTENT height and scrolls when it is
        // taller than the page. With clipToPadding off, content scrolls under the header and
        // footer insets that layoutTemplate sets as padding.
        scrollView.setFillViewport(false);
        scrollView.setClipToPadding(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        return scrollView;
    }

    /**
     * Only the pager's direct NestedScrollView children are reset; those are the wrappers made in
     * instantiateItem.
     */
    private void resetScrollPositions() {
        if (pager == null) {
            return;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof NestedScrollView) {
                child.scrollTo(0, 0);
            }
        }
    }

    /**
     * The heights of the header, bottom bar and tab strip set the insets in layoutAllTemplates, so
     * only height changes trigger a pass for them. Both the pager's width and height feed the
     * template sizes.
     */
    private void registerLayoutListeners() {
        if (headerView != null) {
            headerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onHeaderLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        }
        if (bottomBar != null) {
            bottomBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onBottomLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        }
        if (tabScroll != null) {
            tabScroll.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onTabScrollLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        }
        if (pager != null) {
            pager.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onPagerLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        }
    }

    private void onHeaderLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Width changes are ignored because only the header's height enters the top inset.
        if (bottom - top != oldBottom - oldTop) {
            requestLayoutUpdate();
        }
    }

    private void onBottomLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the bottom bar's height adds to the footer inset.
        if (bottom - top != oldBottom - oldTop) {
            requestLayoutUpdate();
        }
    }

    private void onTabScrollLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The tab strip's height is added to the footer inset while the strip is visible.
        if (bottom - top != oldBottom - oldTop) {
            requestLayoutUpdate();
        }
    }

    private void onPagerLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both pager dimensions matter: width sets the template width, and height sets the
        // available content height.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            requestLayoutUpdate();
        }
    }

    /**
     * Posting defers the pass until after the current layout, when heights are measured. Each
     * request posts its own full pass; requests are not merged.
     */
    private void requestLayoutUpdate() {
        if (pager == null) {
            return;
        }
        pager.post(this::layoutAllTemplates);
    }

    /**
     * 统一布局所有模板页面，确保内容区域占满可视高度。
     */
    private void layoutAllTemplates() {
        if (pager == null) {
            return;
        }
        // Each view not yet measured falls back to a default: 45dp for the header, 45dp for the
        // footer and 60dp for the tab strip; the pager falls back to the screen size. For example,
        // a header of 135, a bottom bar of 135 and a tab strip of 180 give footerFixed 315. At 3x
        // density, sidePadding is 45, so a padded template on a 1080-wide pager gets layoutWidth
        // 1080 - 90 = 990.
        int headerFixed = headerView != null && headerView.getHeight() > 0
                ? headerView.getHeight()
                : CommonUtils2.dpToPx(this, 45f);
        int footerFixed = bottomBar != null && bottomBar.getHeight() > 0
                ? bottomBar.getHeight()
                : CommonUtils2.dpToPx(this, 45f);
        if (tabScroll != null && tabScroll.getVisibility() == View.VISIBLE) {
            int tabHeight = tabScroll.getHeight();
            if (tabHeight <= 0) {
                tabHeight = CommonUtils2.dpToPx(this, 60f);
            }
            footerFixed += tabHeight;
        }

        int pagerWidth = pager.getWidth() > 0 ? pager.getWidth() : ScreenUtils.getScreenWidth(this);
        int pagerHeight = pager.getHeight() > 0 ? pager.getHeight() : ScreenUtils.getScreenHeight(this);
        int sidePadding = CommonUtils2.dpToPx(this, 15f);

        for (BaseTemplate template : templates) {
            if (template == null) {
                continue;
            }
            int horizontalPadding = template.hasHorizontalPadding() ? sidePadding : 0;
            // Math.max keeps the width at least 1 on very narrow pagers.
            int layoutWidth = Math.max(1, pagerWidth - horizontalPadding * 2);

            layoutTemplate(template, layoutWidth,
                    headerFixed,
                    footerFixed,
                    pagerWidth,
                    pagerHeight,
                    sidePadding,
                    horizontalPadding);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRetryClick(View v) {
        // Retry runs only while nothing is shown and an id exists. It always goes to the cloud,
        // even when the first attempt was a local read.
        if (!TextUtils.isEmpty(workObjectId) && !dataLoaded) {
            showLoading();
            loadWorkById(workObjectId);
        }
    }

    private void showLoading() {
        // contentView is the status panel that holds progress and error text. placeholderView is
        // shown together with the pager in showLoadedWork. Once data is shown, the loading state
        // never replaces it.
        if (dataLoaded) {
            return;
        }
        if (placeholderView != null) placeholderView.setVisibility(View.GONE);
        if (contentView != null) contentView.setVisibility(View.VISIBLE);
        if (loadingProgress != null) loadingProgress.setVisibility(View.VISIBLE);
        if (errorText != null) errorText.setVisibility(View.GONE);
        if (retryText != null) retryText.setVisibility(View.GONE);
        setActionsEnabled(false);
    }

    private void showLoadError() {
        // Ignored once content is shown or the activity is finishing, so a late failure never
        // covers a loaded card.
        if (dataLoaded || isFinishing()) {
            return;
        }
        if (placeholderView != null) placeholderView.setVisibility(View.GONE);
        if (contentView != null) contentView.setVisibility(View.VISIBLE);
        if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
        if (errorText != null) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(2131953513);
        }
        if (retryText != null) {
            // The retry link is shown only when there is an id to fetch again.
            retryText.setVisibility(TextUtils.isEmpty(workObjectId) ? View.GONE : View.VISIBLE);
        }
        setActionsEnabled(false);
    }

    private void showLoadedWork() {
        // Incrementing requestSerial invalidates any load still in flight, so its callback cannot
        // call showLoadedWork or showLoadError later. Translations are mirrored before templates
        // are built, so either key of each pair holds text. Only the first call runs initData.
        if (isFinishing() || work == null) {
            return;
        }
        requestSerial++;
        copyTranslatedFields(work);
        if (contentView != null) contentView.setVisibility(View.GONE);
        if (placeholderView != null) placeholderView.setVisibility(View.VISIBLE);
        if (pager != null) pager.setVisibility(View.VISIBLE);
        if (!dataLoaded) {
            initData();
            dataLoaded = true;
        }
        setActionsEnabled(true);
    }

    private void setActionsEnabled(boolean enabled) {
        // 加载期间禁用保存和分享按钮
        if (saveImageButton != null) {
            // Disabled buttons are dimmed to 38% opacity as well as made unclickable.
            saveImageButton.setEnabled(enabled);
            saveImageButton.setAlpha(enabled ? 1f : 0.38f);
        }
        if (shareButton != null) {
            shareButton.setEnabled(enabled);
            shareButton.setAlpha(enabled ? 1f : 0.38f);
        }
    }

    /**
     * Checks the raw keys rather than the getters. Any one of the six non-empty keys counts as
     * content; dynasty is not considered.
     */
    private static boolean hasWorkContent(Works work) {
        if (work == null) {
            return false;
        }
        return !TextUtils.isEmpty(work.getString("title"))
                || !TextUtils.isEmpty(work.getString("titleTr"))
                || !TextUtils.isEmpty(work.getString("content"))
                || !TextUtils.isEmpty(work.getString("contentTr"))
                || !TextUtils.isEmpty(work.getString("authorName"))
                || !TextUtils.isEmpty(work.getString("authorNameTr"));
    }

    private void applyPrefillImage() {
        // At this point only template 0 exists and it gets the picture now. Later templates
        // receive it through prefillImagePath in getOrCreateTemplate. The page switch is posted so
        // it runs after the adapter and tabs are set up.
        String imagePath = getIntent().getStringExtra(EXTRA_PREFILL_IMAGE);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        onImageApproved(imagePath);
        if (pager != null) {
            pager.post(this::selectVerticalPage);
        }
    }

    private void selectVerticalPage() {
        // Jumps without animation; instantiateItem builds the vertical template on demand.
        pager.setCurrentItem(VERTICAL_PAGE_INDEX, false);
    }

    /**
     * 不重建模板，只刷新内容并重新布局
     */
    private void refreshAllTemplates() {
        // Only created templates are refreshed; empty slots are not built here.
        for (BaseTemplate template : templates) {
            if (template != null) {
                template.refreshContent();
                template.onReady();
            }
        }
        requestLayoutUpdate();
    }

    /**
     * 首次打开时仅创建第一个模板（横排），其余懒创建
     */
    private void createFirstTemplate() {
        getOrCreateTemplate(0);
    }

    /**
     * 获取或创建指定索引的模板，确保每个模板只创建一次
     */
    private BaseTemplate getOrCreateTemplate(int index) {
        // Indices outside the array return null. Otherwise each slot is built once, and then three
        // steps follow: onReady, the remembered picture, and, in post-card mode, click listeners
        // that open the editor from any part of the card.
        if (index < 0 || index >= templates.length) {
            return null;
        }
        if (templates[index] == null) {
            templates[index] = createTemplate(index);
            templates[index].onReady();
            applyPicture(templates[index], prefillImagePath);
            if (fromPostCard) {
                templates[index].setAllClickListeners(this::onTemplateEditClick);
            }
        }
        return templates[index];
    }

    /**
     * 根据索引创建对应的模板实例
     */
    private BaseTemplate createTemplate(int index) {
        // The cases must follow the order of TEMPLATE_DESCRIPTIONS and the icon arrays. Boolean
        // and int arguments select variants of the same template class. The default case is not
        // reached while callers keep the index below templates.length.
        switch (index) {
            case 0:
                return new PClassicalTemplate(this, work);
            case 1:
                return new PNoteTemplate(this, work, false, false);
            case 2:
                return new PNoteTemplate(this, work, false, true);
            case 3:
                return new PNoteTemplate(this, work, true, false);
            case 4:
                return new PNoteTemplate(this, work, true, true);
            case 5:
                return new PoetryDividerTemplateH(this, work, true);
            case 6:
                return new PoetryDividerTemplateH(this, work, false);
            case 7:
                return new PoetryDividerTemplateV(this, work, false);
            case 8:
                return new PoetryDividerTemplateV(this, work, true);
            case 9:
                return new PVerticalTemplate(this, work);
            case 10:
                return new PRoundVTemplate(this, work);
            case 11:
                return new PBgTemplate(this, work, 0);
            case 12:
                return new PBgTemplate(this, work, 1);
            case 13:
                return new PBgTemplate(this, work, 2);
            case 14:
                return new PBgTemplate(this, work, 3);
            case 15:
                return new PBgTemplate(this, work, 4);
            default:
                return new PClassicalTemplate(this, work);
        }
    }

    private void applyPicture(BaseTemplate template, String imagePath) {
        // Null templates and empty paths are skipped, so onImageApproved can pass unbuilt slots.
        // hasPicture is set together with the picture.
        if (template == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        template.setPicture(imagePath);
        template.hasPicture = true;
    }

    // ===== 模板布局 =====

    private void layoutTemplate(BaseTemplate template,
                                int availableWidth,
                                int headerFixed,
                                int footerFixed,
                                int pagerWidth,
                                int pagerHeight,
                                int sidePadding,
                                int horizontalPadding) {
        if (template == null) {
            return;
        }

        // Templates wrapped in a scroll container hand the header and footer insets to the
        // wrapper, so their content can scroll under the bars. Other templates carry the insets as
        // their own padding. The available height is the pager height minus both insets and twice
        // sidePadding: 2000 - 135 - 315 - 90 = 1460, clamped at 0.
        View shareView = template.getShareView();
        boolean exportWrapContent = template.wrapsContentHeight();
        boolean horizontalPadded = template.hasHorizontalPadding();
        boolean poetryTemplate = template.needsScrollContainer();

        // 查找模板外层的 NestedScrollView
        NestedScrollView parentScroll = findParentScrollView(template);

        // insideScroll is true only when the template actually sits in a NestedScrollView. A
        // template that needs scrolling but has not been wrapped yet is sized like a plain one.
        applyPaddingAndSizing(template, shareView, exportWrapContent, horizontalPadded, poetryTemplate && parentScroll != null);

        // 1. 设置内边距。ScrollView 占满整个页，其 padding 供内容滚动时使用。
        if (poetryTemplate && parentScroll != null) {
            // 给 NestedScrollView 设置 padding
            parentScroll.setPadding(horizontalPadding, headerFixed + sidePadding, horizontalPadding, footerFixed + sidePadding);
            parentScroll.setClipToPadding(false);

            // 清除模板自身的 padding，已移交给 ScrollView
            template.setPadding(0, 0, 0, 0);

            // ScrollView 自身占满页面
            ViewGroup.LayoutParams scrollLp = parentScroll.getLayoutParams();
            if (scrollLp != null) {
                scrollLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                parentScroll.setLayoutParams(scrollLp);
            }

            // 对于诗歌内部滚动模板，确保其自身高度为 WRAP_CONTENT
            ViewGroup.LayoutParams templateLp = template.getLayoutParams();
            if (templateLp != null) {
                templateLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                templateLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                template.setLayoutParams(templateLp);
            }
        } else {
            // 如果不是诗歌内部滚动模板，或者没有找到 NestedScrollView，则应用常规的内边距
            template.setPadding(horizontalPadding, headerFixed + sidePadding,
                    horizontalPadding, footerFixed + sidePadding);
        }

        // 2. 设置预览视图(ShareView)的布局参数
        if (shareView != null) {
            ViewGroup.LayoutParams params = shareView.getLayoutParams();
            if (params != null) {
                if (!template.hasFixedWidth()) {
                    // Templates with hasFixedWidth keep their own width. Padded templates wrap
                    // their width unless the share view is itself a HorizontalScrollView, which
                    // then fills the width so it can scroll.
                    params.width = horizontalPadded && !(shareView instanceof HorizontalScrollView)
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // 按模板需要设置内容视图高度
                params.height = exportWrapContent
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : ViewGroup.LayoutParams.MATCH_PARENT;

                // Centring applies only to wrap-height templates outside a scroll wrapper whose
                // share view sits in a RelativeLayout.
                if (exportWrapContent && !poetryTemplate && params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0); // 外层模板已处理内边距
                }

                shareView.setLayoutParams(params);
            }
        }

        // 3. 后处理
        // 设置内容可用高度
        template.setAvailableHeight(Math.max(0, pagerHeight - headerFixed - footerFixed - sidePadding * 2));

        // 触发后处理
        if (horizontalPadded) {
            // The scroll-content adjustment is posted so it runs after the new layout params have
            // been applied.
            HorizontalScrollView hsv = findHorizontalScrollView(template);
            if (hsv != null) {
                hsv.post(() -> PoemShareLayout.layoutScrollContent(hsv));
            }
        } else if (template.shouldCenterHorizontally()) {
            HorizontalScrollView hsv = findHorizontalScrollView(template);
            if (hsv != null) {
                hsv.post(() -> PoemShareLayout.centerHorizontalScroll(hsv));
            }
        }
    }

    private HorizontalScrollView findHorizontalScrollView(View view) {
        // Depth-first search that returns the first match, which may be the view itself.
        if (view instanceof HorizontalScrollView) {
            return (HorizontalScrollView) view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            HorizontalScrollView found = findHorizontalScrollView(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private NestedScrollView findParentScrollView(BaseTemplate template) {
        if (template == null) {
            return null;
        }
        // Only the direct parent is checked, so a wrapper higher up the tree is not found.
        ViewParent parent = template.getParent();
        if (parent instanceof NestedScrollView) {
            return (NestedScrollView) parent;
        }
        return null;
    }

    /**
     * 从预览视图向上到模板逐层清除 padding/margin 并设置尺寸与滚动属性
     */
    private void applyPaddingAndSizing(View root, View shareView, boolean wrapContent,
                                       boolean horizontalPadded, boolean insideScroll) {
        if (shareView == null) {
            return;
        }
        // Walks from the share view up to, but not including, root. If root is not an ancestor,
        // the walk stops at the first parent that is not a View. Padding is cleared on
        // intermediate ViewGroups but kept on the share view and on horizontal scroll views.
        View current = shareView;
        while (current != null && current != root) {
            ViewGroup.LayoutParams lp = current.getLayoutParams();
            if (current instanceof ViewGroup && current != shareView && !(current instanceof HorizontalScrollView)) {
                ((ViewGroup) current).setPadding(0, 0, 0, 0);
            }
            boolean isScrollView = current instanceof ScrollView;
            boolean isVerticalScroll = isScrollView || current instanceof NestedScrollView;
            boolean isHorizontalScroll = current instanceof HorizontalScrollView;
            if (isScrollView) {
                ScrollView scrollView = (ScrollView) current;
                // A ScrollView fills the viewport only for full-height templates outside a
                // wrapper. Inside a wrapper its nested scrolling is turned off, so the outer
                // NestedScrollView handles vertical drags.
                scrollView.setFillViewport(!wrapContent && !insideScroll);
                scrollView.setNestedScrollingEnabled(!insideScroll);
            }
            if (current instanceof NestedScrollView && current != root.getParent()) {
                ((NestedScrollView) current).setFillViewport(false);
            }
            if (isHorizontalScroll) {
                HorizontalScrollView hsv = (HorizontalScrollView) current;
                // A horizontal scroll view fills the viewport only outside a wrapper.
                hsv.setFillViewport(!insideScroll);
                hsv.setNestedScrollingEnabled(true);
            }
            if (lp != null) {
                // The share view keeps its size here because layoutTemplate sizes it. Inside a
                // wrapper, scroll containers match the width and wrap the height. Direct children
                // of a horizontal scroll view wrap both dimensions so they can grow wider than the
                // screen, and other views follow wrapContent. Outside a wrapper, every view
                // matches the width, scroll containers fill the height, and other views follow
                // wrapContent.
                if (current != shareView) {
                    if (insideScroll) {
                        if (isHorizontalScroll) {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else if (isVerticalScroll) {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else if (current.getParent() instanceof HorizontalScrollView) {
                            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = wrapContent
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        if (!isVerticalScroll && !isHorizontalScroll) {
                            lp.height = wrapContent
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : ViewGroup.LayoutParams.MATCH_PARENT;
                        } else {
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }
                }
                // Margins are cleared at every level, including the share view.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
                }
                current.setLayoutParams(lp);
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
    }

    /**
     * 从 Intent 的卡片字段构建作品
     */
    private Works buildWorkFromIntent() {
        Intent intent = getIntent();
        // Returns null only when none of the four text keys is present. An empty dynasty, kind,
        // kind_cn or layout value is not copied. The dynasty is written to both "dynasty" and
        // "dynastyTr".
        if (!intent.hasExtra(EXTRA_CARD_CONTENT)
                && !intent.hasExtra(EXTRA_CARD_TITLE)
                && !intent.hasExtra(EXTRA_CARD_AUTHOR)
                && !intent.hasExtra(EXTRA_CARD_DYNASTY)) {
            return null;
        }

        Works fallbackWork = new Works();
        fillWorkFields(fallbackWork,
                intent.getStringExtra(EXTRA_CARD_TITLE),
                intent.getStringExtra(EXTRA_CARD_CONTENT),
                intent.getStringExtra(EXTRA_CARD_AUTHOR));

        String dynasty = intent.getStringExtra(EXTRA_CARD_DYNASTY);
        if (!TextUtils.isEmpty(dynasty)) {
            fallbackWork.setDynasty(dynasty);
            fallbackWork.put("dynastyTr", dynasty);
        }
        String kind = intent.getStringExtra(EXTRA_CARD_KIND);
        if (!TextUtils.isEmpty(kind)) {
            fallbackWork.setKind(kind);
        }
        String kindCN = intent.getStringExtra(EXTRA_CARD_KIND_CN);
        if (!TextUtils.isEmpty(kindCN)) {
            fallbackWork.setKind_cn(kindCN);
        }
        String layout = intent.getStringExtra(EXTRA_CARD_LAYOUT);
        if (!TextUtils.isEmpty(layout)) {
            fallbackWork.setLayout(layout);
        }
        int localWorkId = intent.getIntExtra(EXTRA_LOCAL_WORK_ID, 0);
        // Zero or negative ids are treated as absent and not copied.
        if (localWorkId > 0) {
            fallbackWork.setLocalWorkId(localWorkId);
        }
        String objectId = intent.getStringExtra("workId");
        if (!TextUtils.isEmpty(objectId)) {
            fallbackWork.setObjectId(objectId);
        }
        return fallbackWork;
    }

    private Works buildWorkFromCardExtras() {
        // Reads only title, content and author; dynasty, kind and layout extras are ignored in
        // post-card mode.
        if (!getIntent().hasExtra(EXTRA_CARD_CONTENT)
                && !getIntent().hasExtra(EXTRA_CARD_TITLE)
                && !getIntent().hasExtra(EXTRA_CARD_AUTHOR)) {
            return null;
        }

        Works fallbackWork = new Works();
        fillWorkFields(fallbackWork,
                getIntent().getStringExtra(EXTRA_CARD_TITLE),
                getIntent().getStringExtra(EXTRA_CARD_CONTENT),
                getIntent().getStringExtra(EXTRA_CARD_AUTHOR));
        return fallbackWork;
    }

    // ===== 模板编辑交互 =====

    private static void fillWorkFields(Works target,
                                       String title,
                                       String content,
                                       String author) {
        // Null becomes "", and each value goes to both its base and translated key, so a lookup by
        // either key finds the same text. The author goes to setAuthor and to the raw
        // "authorNameTr" key.
        final String safeTitle = title == null ? "" : title;
        final String safeContent = content == null ? "" : content;
        final String safeAuthor = author == null ? "" : author;
        target.setTitle(safeTitle);
        target.setTitleTr(safeTitle);
        target.setContent(safeContent);
        target.setContentTr(safeContent);
        target.setAuthor(safeAuthor);
        target.put("authorNameTr", safeAuthor);
    }

    private void onTemplateEditClick(View v) {
        openEditorSheet();
    }

    private void onEditButtonClick(View v) {
        openEditorSheet();
    }

    private void openEditorSheet() {
        // Editing exists only in post-card mode; calls from a regular launch are ignored.
        if (!fromPostCard) {
            return;
        }
        ShareCardEditorSheet.showIn(getSupportFragmentManager());
    }

    @Override
    protected void onImageApproved(String imageUrl) {
        // The path is remembered so templates created later also get the picture; applyPicture
        // skips null slots.
        prefillImagePath = imageUrl;
        for (BaseTemplate template : templates) {
            applyPicture(template, imageUrl);
        }
    }

    private void onMoreClick(View v) {
        // The display dialog re-renders through refreshPreview after its settings change.
        WorkDisplaySettings.showShareDisplayDialog(this, this::refreshPreview);
    }

    @Override
    public boolean hasWorks() {
        // Reports the contentEditable launch flag, not whether a work has been loaded.
        return contentEditable;
    }

    @Override
    public Works getWorks() {
        return work;
    }

    @Override
    public boolean canEdit() {
        // Editing is allowed before the pager exists. Otherwise the current template is created if
        // needed and asked whether it is editable.
        if (pager == null) return true;
        BaseTemplate t = getOrCreateTemplate(pager.getCurrentItem());
        return t == null || t.isEditable();
    }

    @Override
    public boolean canShowActions() {
        // With no pager there are no actions; otherwise the current template decides.
        if (pager == null) return false;
        BaseTemplate t = getOrCreateTemplate(pager.getCurrentItem());
        return t != null && t.supportsActions();
    }

    @Override
    public void performAction() {
        // Without a pager the index is -1 and the template is null, which records false.
        int currentIndex = pager == null ? -1 : pager.getCurrentItem();
        BaseTemplate currentTpl = currentIndex < 0 ? null : getOrCreateTemplate(currentIndex);
        // Records whether the round template is current, then opens the picker for one image. The
        // pick is uploaded and reviewed by uploadAndReview.
        setRoundTemplateSelected(currentTpl instanceof PRoundVTemplate);
    }

    @Override
    public void refreshPreview() {
        // Refreshes the created templates, then builds every missing one, so all sixteen exist
        // afterwards. Newly built templates run onReady inside getOrCreateTemplate and once more
        // after refreshContent.
        if (!dataLoaded || work == null) {
            return;
        }

        refreshAllTemplates();

        // 补建尚未创建的模板
        for (int i = 0; i < templates.length; i++) {
            if (templates[i] == null) {
                BaseTemplate t = getOrCreateTemplate(i);
                if (t != null) {
                    t.refreshContent();
                    t.onReady();
                }
            }
        }
        requestLayoutUpdate();
    }

    @Override
    public StyleOverride getCardState() {
        return templateSettings;
    }

    @Override
    public void setSheetShown(boolean shown) {
        // shown=true makes the back, more and edit buttons visible. false makes them INVISIBLE, so
        // they keep their space and the header height does not change. The edit button stays GONE
        // outside post-card mode.
        int vis = shown ? View.VISIBLE : View.INVISIBLE;
        View backBtn = findViewById(2131365262);
        if (backBtn != null) backBtn.setVisibility(vis);
        View moreBtn = findViewById(2131365293);
        if (moreBtn != null) moreBtn.setVisibility(vis);
        View editBtn = findViewById(2131365264);
        if (editBtn != null) {
            if (!fromPostCard) {
                editBtn.setVisibility(View.GONE);
            } else {
                editBtn.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void saveEdits(String title, String author, String content) {
        // The parameters arrive as title, author, content, while fillWorkFields takes title,
        // content, author; the call passes each value in its matching role. Templates are
        // refreshed, not rebuilt.
        if (work == null) return;
        fillWorkFields(work, title, content, author);
        refreshAllTemplates();
    }

    @Override
    public void restoreOriginal(String title, String author, String content, StyleOverride ss, int ts) {
        if (templateSettings != null) {
            // Copying into the existing instance keeps PoemShareLayout pointing at the same
            // override object. The text size is stored in prefs under "SHARE_TEXT_SIZE" before the
            // templates refresh.
            templateSettings.copyFrom(ss);
        }
        AppPrefs.putInt(this, "SHARE_TEXT_SIZE", ts);
        if (work != null) {
            fillWorkFields(work, title, content, author);
        }
        refreshAllTemplates();
    }

    public boolean isShowMetaToggles() {
        return showMetaToggles;
    }

    @Override
    public void notifyCardChanged() {
        refreshAllTemplates();
    }

    public boolean isFromPostCardFlag() {
        return fromPostCard;
    }

    public void setRoundTemplateSelected(boolean selected) {
        // Besides recording the flag, this always opens the picker for a single image.
        roundTemplateSelected = selected;
        imagePicker.open(1);
    }

    private static void copyTranslatedFields(Works work) {
        if (work == null) {
            return;
        }
        // Mirrors each base/translated pair so both keys hold text: an empty "content" with
        // "contentTr" set copies contentTr into content, and the reverse also applies. Pairs that
        // are both empty or both filled are left as they are.
        copyTranslationField(work, "content", "contentTr");
        copyTranslationField(work, "title", "titleTr");
        copyTranslationField(work, "authorName", "authorNameTr");
        copyTranslationField(work, "dynasty", "dynastyTr");
    }

    private static void copyTranslationField(Works work, String sourceKey, String targetKey) {
        String source = work.getString(sourceKey);
        String target = work.getString(targetKey);
        if (TextUtils.isEmpty(source) && !TextUtils.isEmpty(target)) {
            work.put(sourceKey, target);
        } else if (TextUtils.isEmpty(target) && !TextUtils.isEmpty(source)) {
            work.put(targetKey, source);
        }
    }

    /**
     * 收集并按优先级排列的文本：第一个非空值为首选展示文字
     */
    private static String firstNonEmpty(String... values) {
        // Returns the first non-empty argument, or "" if none is non-empty; it never returns null.
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return value;
        }
        return "";
    }

    private static String firstNonEmptyField(Works work, String key1, String key2) {
        // Returns "" for a null work or when both keys are empty. When key1 is set, key2 is not
        // read.
        if (work == null) {
            return "";
        }
        String first = work.getString(key1);
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        String second = work.getString(key2);
        return second == null ? "" : second;
    }
}
