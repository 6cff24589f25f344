/*
 * Shows one poem work and its surroundings: body text, author intro, collection tags, local
 * reviews, like and post counts, poem lists, and an optional ad. handleIntent resolves the work
 * from a quick-app URI, a serialized Works extra, a local id or a remote object id, loading it
 * asynchronously where needed, and then bindWorkToViews fills every work-dependent view. The
 * layout is either regular or a bottom-bar variant, chosen from the TRANS_LAYOUT preference and
 * fixed to regular for quick-app launches. Like state and counts come from cloud functions, and a
 * request token discards stale count results. Display-setting changes re-render through a version
 * number checked on start and resume and through a listener registered only between onStart and
 * onStop.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.aigc.AigcViewHelper;
import com.daltetec.com.xichuangzhu.aigc.VoiceSearchHelper;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.poetry.body.PoetryLayoutUtils;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.body.WorkTextRenderer;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMenuListener;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMoreMenu;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkCollectionHelper;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionActionListener;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.BadgeViewUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.WorksLikes;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryAdFrame;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;
import com.daltetec.com.xichuangzhu.widget.PoetryBookView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabBotView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabView;
import com.daltetec.com.xichuangzhu.widget.StudyPlanSheetDialog;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 诗词详情：正文、作者、评论与诗单。
 */
public class PoetryDetailAct extends XCZBaseFragmentActivity implements FlowLayout.FlowItemClickListener, View.OnClickListener {

    private static final String TAG = "PoetryDetailAct";

    // ── data model ──────────────────────────────────────────────
    private Works work;
    /**
     * Holds the "review" extra from the launch intent. It goes to the async body renderer and to
     * the annotation dialog opened from the menu.
     */
    private String reviewText;
    /**
     * Holds the local work id being loaded. bindWorkToViews also treats any nonzero value as the
     * signal to fetch the post count from the cloud instead of using the work's own count.
     */
    private int pendingWorkId;
    /**
     * Holds the display-settings version last rendered. refreshWorkDisplayIfNeeded compares it
     * with the current version and re-renders only when the two differ.
     */
    private int workDisplayMode = WorkDisplaySettings.getSettingsVersion();
    /**
     * Holds the like state, set by checkLikeStatus and by the like/unlike callbacks.
     * onCollectClicked reads it to choose between unlikeWork and likeWork.
     */
    private boolean liked;
    /**
     * Bumped whenever a local like change makes an in-flight count fetch stale. loadLikeCount
     * captures the value and ignores any callback whose captured value no longer matches.
     */
    private int likeRequestToken;

    /**
     * Kept in a single field so that onStop removes the same listener instance that onStart added.
     */
    private final WorkDisplaySettings.DisplayChangeListener refreshListener =
            this::refreshWorkDisplayNow;

    /** 0 为常规布局，否则为 TRANS_LAYOUT 底栏布局 */
    private int layoutMode = 0;
    /**
     * Holds the "from" query parameter of the launch URI, which can be null when the parameter is
     * absent. The value "quickapp" forces the regular layout, changes a flag passed to the
     * more-menu, and makes finish close the other tracked activities. Every comparison is written
     * as "quickapp".equals, so a null value is handled.
     */
    private String sourceFlag = "";

    // ── bound views ─────────────────────────────────────────────

    // Toolbar
    private ImageView topIconLeft, likeIcon, topIconRight, menuIcon;
    private TextView postCountView, likesCountView;
    private View toolbarContainer;

    // Content
    private TextView statusText;
    private FontTextView titleTextView, dynastyTextView, authorView;
    private FontTextView bodyTextView;
    private LinearLayout titleContainer, authorLayout, contentContainer;
    private TextView authorIntroView;
    private NestedScrollView scrollView;

    // Collections
    private View collectionsDivider;
    private FlowLayout collectionsFlow;
    /**
     * Holds the local collection rows for this work. Tag view i in collectionsFlow corresponds to
     * index i of this list.
     */
    private List<CollectionWorks> collectionWorks;

    // Post/comment section
    private TextView commentCountView;
    private View reviewsContainer, worksView;
    ListView reviewsList;
    /**
     * Package-private so that LikePostsCallback can make it visible and set its adapter directly.
     */
    ListView likePostsList;
    private LinearLayout topicLayout, topicMoreLayout;
    private LinearLayout postsSection;

    // Collection overlay
    private RelativeLayout overlayLayout;
    private LinearLayout sheetLayout;
    private PoetryListFragment poetryListFragment;
    private LinearLayout listsContainer;
    private HorizontalScrollView listsScroll;

    // Ad
    private PoetryAdFrame adFrame;
    private TextView actionLabel;

    // 底栏
    private LinearLayout bottomBar;
    private LinearLayout menuButton;
    private ImageView recordButton;
    private SelectableTextHelper bodySelectionHelper;
    private SelectableTextHelper titleSelectionHelper;
    private PoetryBookView bookView;
    // 常规布局下的内容 Tab
    private PoetryContentTabView contentTabView;
    // 底栏布局下的内容 Tab
    private PoetryContentTabBotView contentTabBotView;
    /**
     * Looked up only in applyTransLayout, and used only in the non-regular branch of
     * bindLayoutMode. The two must therefore stay paired.
     */
    private View translationPanel;
    // 赏析
    private TextView appreciationLabel;
    private PoetryAppreciationView appreciationView;
    private TextView subtitleView;

    /**
     * Used by CommentKindsClickListener. It returns null until a work has been resolved.
     */
    static Works getWork(PoetryDetailAct act) {
        return act.work;
    }

    /**
     * Used by PoetryListsCallback to show or hide the poem-list row.
     */
    static HorizontalScrollView getListsScroll(PoetryDetailAct act) {
        return act.listsScroll;
    }

    /**
     * Lets PoetryListsCallback fill the list row through the private showCollectionLists.
     */
    static void bindPoetryLists(PoetryDetailAct act, List<PoetryList> lists) {
        act.showCollectionLists(lists);
    }

    // ── lifecycle ────────────────────────────────────────────────

    private void applyWorkTextStyle() {
        // Renders the body asynchronously from the current work and reviewText. refreshPinyinViews
        // calls this on each display refresh.
        com.daltetec.com.xichuangzhu.poetry.body.WorkTextRenderer.showWorkAsync(
                bodyTextView, work, reviewText);
    }

    /**
     * Only views that do not depend on the work are bound here. Everything that depends on the
     * work is deferred to bindWorkToViews, which handleIntent reaches either at once or after an
     * asynchronous load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_detail_edited);

        bottomBar = findViewById(R.id.bottom_bar);
        menuButton = findViewById(R.id.btn_menu);
        recordButton = findViewById(R.id.record_btn);
        worksView = findViewById(R.id.works_view);
        // The supplier reads the work field at call time, so it returns null before loading
        // finishes and the loaded work afterwards.
        AigcViewHelper.bindActivityWorksClick(this, worksView, new AigcViewHelper.WorksSupplier() {
            @Override
            public Works getWorks() {
                return work;
            }
        });
        TextView searchIcon = findViewById(R.id.search_icon);
        VoiceSearchHelper.bindVoiceTouch(
                this, searchIcon, new VoiceSearchHelper.AnswerSource() {
                    @Override
                    public com.daltetec.com.xichuangzhu.poetry.model.Works getWorks() {
                        return work;
                    }

                    // Prefers the body selection over the title selection, and uses a selection
                    // only while its menu is showing. It returns an empty string when neither menu
                    // is up.
                    @Override
                    public String getSelectedText() {
                        if (bodySelectionHelper != null && bodySelectionHelper.isMenuShowing()) {
                            return bodySelectionHelper.getSelectedText();
                        }
                        if (titleSelectionHelper != null && titleSelectionHelper.isMenuShowing()) {
                            return titleSelectionHelper.getSelectedText();
                        }
                        return "";
                    }
                });
        statusText = findViewById(R.id.note_edit);
        // The status view is hidden immediately. setPlaceholderText still writes the loading
        // string into it, but that text is not visible.
        statusText.setVisibility(View.GONE);
        likeIcon = findViewById(R.id.like_edit);
        topIconRight = findViewById(R.id.top_icon_right);
        menuIcon = findViewById(R.id.menu_icon);
        topIconLeft = findViewById(R.id.top_icon_left);
        postCountView = findViewById(R.id.posts_count_edit);
        likesCountView = findViewById(R.id.likes_count_edit);
        contentContainer = findViewById(R.id.content_container);
        scrollView = findViewById(R.id.scroll_view);
        collectionsDivider = findViewById(R.id.collections_divider);
        collectionsFlow = findViewById(R.id.collections_flow);
        collectionsFlow.setOnItemClick(this);

        commentCountView = findViewById(R.id.comments_count_edit);
        reviewsContainer = findViewById(R.id.reviews_container_bot);
        reviewsList = findViewById(R.id.lv_reviews_edit);
        authorLayout = findViewById(R.id.author_layout_edit);
        toolbarContainer = findViewById(R.id.toolbar_container);
        authorIntroView = findViewById(R.id.txt_authinfo);
        adFrame = findViewById(R.id.poetryadlayout);
        postsSection = findViewById(R.id.posts_view_edit);
        actionLabel = findViewById(R.id.action_label);
        likePostsList = findViewById(R.id.lv_likeposts_edit);
        topicLayout = findViewById(R.id.ly_topic_edit);
        listsScroll = findViewById(R.id.list_scroll);
        listsContainer = findViewById(R.id.lists_edit);
        topicMoreLayout = findViewById(R.id.ly_topic_more_edit);
        appreciationLabel = findViewById(R.id.shangxi_header_label);
        subtitleView = findViewById(R.id.txt_subtitle);
        contentTabView = findViewById(R.id.note_layout);
        contentTabBotView = findViewById(R.id.author_layout);
        appreciationView = findViewById(R.id.shangxi_item_layout);
        // Null checks guard layouts that lack these views. Any layout change re-runs
        // updateToolbarVisibility, because the toolbar's visibility depends on whether these views
        // show any visible children.
        if (contentTabView != null) {
            contentTabView.addOnLayoutChangeListener(
                    (v, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom) ->
                            onContentLayoutChanged(v, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom));
        }
        if (appreciationView != null) {
            appreciationView.addOnLayoutChangeListener(
                    (v, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom) ->
                            onAppreciationLayoutChanged(v, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom));
        }
        bookView = findViewById(R.id.bookpreview);

        // Sets the placeholder text before handleIntent, which may return before any work is
        // bound.
        setPlaceholderText();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for a new intent. handleIntent resolves the new work and binds it
        // again over the existing views.
        LogUtils.logWithTag(TAG, "onNewIntent" + intent.toUri(0));
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (work != null) {
            // Restores the like icon from the work's cached flag, then re-renders only if the
            // display-settings version changed while the activity was away.
            ToggleIconHelper.setToggleIcon(likeIcon, work.isLiked());
        }
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is active only while the activity is started. The refresh call covers any
        // setting changes made while it was stopped.
        WorkDisplaySettings.addDisplayChangeListener(refreshListener);
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop, which mirrors the registration in onStart.
        WorkDisplaySettings.removeDisplayChangeListener(refreshListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad frame is null-checked because onDestroy can run before the views were bound.
        if (adFrame != null) {
            adFrame.reset();
        }
    }

    // ── data loading ─────────────────────────────────────────────

    private void handleIntent(Intent intent) {
        // Order of lookup: a quick-app URI takes over completely and the extras are ignored. Next
        // comes a full Works payload with displayable text, bound at once. Then a local id, either
        // from the "workId" extra or from the payload. Last comes a remote object id.
        if (handleQuickAppLink(intent)) return;
        reviewText = intent.getStringExtra("review");
        int workIdExtra = intent.getIntExtra("workId", 0);
        // Try full Works payload first
        work = (Works) LCObject.parseLCObject(intent.getStringExtra(Works.class.getSimpleName()));
        // A payload without displayable text still supplies its local id. For example, a workId
        // extra of 0 and a payload with local id 123 lead to loadWorkByLocalId(123).
        if (work != null && workIdExtra <= 0) workIdExtra = work.getLocalWorkId();
        if (work != null && work.hasDisplayableText()) {
            bindWorkToViews();
            return;
        }
        // Try local workId
        pendingWorkId = workIdExtra;
        // Zero and negative ids both count as "no local id" in the check below.
        LogUtils.logWithTag(TAG, "workid:" + pendingWorkId);
        if (pendingWorkId <= 0) {
            String objectId = intent.getStringExtra("objectId");
            LogUtils.logWithTag(TAG, "objectId:" + objectId);
            // A non-empty scheme "id" parameter takes precedence over the "objectId" extra.
            String scheMeid = AppUtils.getSchemeString(intent, "id");
            loadWorkByObjectId(TextUtils.isEmpty(scheMeid) ? objectId : scheMeid);
        } else {
            loadWorkByLocalId(pendingWorkId);
        }
    }

    /**
     * Binds every view that depends on the work. Each load path calls it after it sets the work
     * field, and it returns at once if that field is still null.
     */
    private void bindWorkToViews() {
        if (work == null) return;
        WorkCollectionHelper.saveToCollection(this, work);
        // 快应用打开时固定为常规布局
        layoutMode = "quickapp".equals(sourceFlag) ? 0
                : AppPrefs.getDefaultedInt(this, "TRANS_LAYOUT");
        // The layout branch runs before bindLayoutMode, because only applyTransLayout looks up
        // translationPanel.
        if (layoutMode == 0) {
            applyNormalLayout();
        } else {
            applyTransLayout();
        }
        // 诗单面板（未登录时不创建）
        setupCollectionsPanel();
        // setupCollectionsPanel just returned early when no user is logged in, leaving
        // overlayLayout and sheetLayout null. openMenu handles that case by calling it again after
        // a login check.
        setupBottomBarButtons();

        com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao collectionDao =
                new com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao(this);

        // These views are looked up here rather than in onCreate. Until this runs, titleTextView
        // is null, so refreshPinyinViews (called from onStart and onResume) does nothing.
        titleContainer = findViewById(R.id.title_container);
        titleTextView = findViewById(R.id.title_edit);
        dynastyTextView = findViewById(R.id.dynasty_edit);
        authorView = findViewById(R.id.author_edit);
        bodyTextView = findViewById(R.id.body_edit);

        // Read once per bind. onItemClick indexes this same list, so the tags and the click
        // handling stay consistent.
        collectionWorks = collectionDao.getWorksByWorkId(work.getLocalWorkId());

        titleTextView.setText(WorkDisplaySettings.normalizeInterpunct(work.getTitle()));
        // The dynasty is wrapped in square brackets; for a dynasty value of 唐 the view shows [唐].
        dynastyTextView.setText("[" + work.getDynasty() + "]");
        authorView.setText(work.getAuthor());

        // The work's own author description wins. Otherwise the intro comes from the local author
        // table, keyed by the author pointer's objectId. If neither exists, the intro view is
        // hidden.
        authorIntroView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(work.getAuthorDesc())) {
            authorIntroView.setVisibility(View.VISIBLE);
            authorIntroView.setText(work.getAuthorDesc());
        } else if (work.getLCObject("author") != null) {
            Authors authors = new com.daltetec.com.xichuangzhu.dao.AuthorDao(this)
                    .getAuthorByRemoteId(work.getLCObject("author").getObjectId());
            if (authors != null && authors.getIntro() != null) {
                authorIntroView.setVisibility(View.VISIBLE);
                authorIntroView.setText(authors.getIntro());
            }
        }

        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthor();
            }
        });

        // Any nonzero pendingWorkId asks the cloud for the post count. Otherwise the work's own
        // post count is used, and the badge is touched only when that count is nonzero.
        if (pendingWorkId != 0) {
            loadPostCount();
        } else if (work.getPostCount() != 0) {
            BadgeViewUtils.setBadgeCount(postCountView, work.getPostCount());
        }

        // Runs for every bind, independent of the post-count branch above.
        loadLikeCount();
        // Runs after the text views are set, because it hands the work to the tab views and may
        // start loading books.
        bindLayoutMode();
        // applyTypefaces ends with applyFontSize(-1), which applies the saved text size.
        applyTypefaces();

        // The ad loads only for non-members on screens that are not tablet width. In every other
        // case the frame is hidden.
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            if (!ScreenUtils2.isSmallestWidthTablet(this)) {
                loadAd();
            } else {
                adFrame.setVisibility(View.GONE);
            }
        } else {
            adFrame.setVisibility(View.GONE);
        }

        // Tags come from the local collection table keyed by local work id. The same list backs
        // onItemClick.
        bindCollectionTags(collectionWorks);
        // Reviews come from the local database, keyed by the local work id.
        bindReviews(collectionDao.getReviewsByWorkId(work.getLocalWorkId()));
        // The posts section is hidden on every bind. LikePostsCallback writes to likePostsList
        // separately.
        hidePostsSection();
        setupTopicButtons();
        setupSelectionMenus();
        // The like state is fetched after binding, and the icon is updated in the callback.
        checkLikeStatus();
        // Re-renders the title, dynasty and author through the pinyin binder, replacing the plain
        // text set above, and also re-renders the body.
        refreshPinyinViews();
    }

    /**
     * Fills a missing local id from the "workId" extra. getIntent() still returns the launching
     * intent here, since onNewIntent does not call setIntent.
     */
    private void ensureLocalWorkId() {
        if (work != null && work.getLocalWorkId() <= 0) {
            int extra = getIntent().getIntExtra("workId", 0);
            if (extra > 0) work.setLocalWorkId(extra);
        }
    }

    /**
     * Skipped when no user is logged in or no work is loaded. A successful call sets the liked
     * field and the work's flag; an error or null result only turns the icon off.
     */
    private void checkLikeStatus() {
        if (LCUser.getCurrentUser() == null || work == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("workId", work.getObjectId());
        CloudApi.callCloudFunction("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null && result != null) {
                    // The finishing check guards only the success branch, which writes activity
                    // state.
                    if (isFinishing()) return;
                    Map<String, Object> map = (Map<String, Object>) result;
                    // The "liked" entry is cast to Boolean and unboxed into the field, so the map
                    // is expected to contain it.
                    liked = (Boolean) map.get("liked");
                    if (work != null) {
                        work.setLiked(liked);
                    }
                    ToggleIconHelper.setToggleIcon(likeIcon, Boolean.TRUE.equals(liked));
                } else {
                    ToggleIconHelper.setToggleIcon(likeIcon, false);
                }
            }
        });
    }

    /**
     * Logged-out users are sent to login. Otherwise the current liked state decides whether this
     * click likes or unlikes.
     */
    private void onCollectClicked() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (liked) unlikeWork();
        else likeWork();
    }

    private void likeWork() {
        if (work == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callCloudFunction("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e != null || object == null) return;
                Map<String, Object> map = (Map<String, Object>) object;
                // The server answers with two flags: succeeded, and existed (the like was already
                // there).
                Boolean succeeded = (Boolean) map.get("succeeded");
                Boolean existed = (Boolean) map.get("existed");
                if (Boolean.FALSE.equals(existed) && !Boolean.TRUE.equals(succeeded)) {
                }
                // The icon and the flags are set to liked for any result map, whatever the two
                // flags say.
                ToggleIconHelper.setToggleIcon(likeIcon, true);
                liked = Boolean.TRUE;
                work.setLiked(true);
                // The count goes up only for a fresh like. succeeded=true with existed=false gives
                // +1, while existed=true leaves the count as it is.
                if (Boolean.TRUE.equals(succeeded) && !Boolean.TRUE.equals(existed)) {
                    onLikesChanged(1);
                }
            }
        });
    }

    private void unlikeWork() {
        if (work == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callCloudFunction("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e != null || object == null) return;
                if (PoetryDetailAct.this == null || PoetryDetailAct.this.isFinishing()) return;
                Map<String, Object> map = (Map<String, Object>) object;
                Boolean succeeded = (Boolean) map.get("succeeded");
                // The toast, the icon and the flags switch to "not liked" for any result map. Only
                // the count change below depends on succeeded.
                ToastUtils.showMessage("取消成功");
                ToggleIconHelper.setToggleIcon(likeIcon, false);
                liked = false;
                if (work != null) work.setLiked(false);
                if (Boolean.TRUE.equals(succeeded)) {
                    onLikesChanged(-1);
                }
            }
        });
    }

    private void loadLikeCount() {
        // 只接受最近一次请求的结果
        final int requestToken = likeRequestToken;
        // Example: a token of 3 is captured here. The user then likes the work, so onLikesChanged
        // bumps the token to 4. When this fetch returns, it carries 3 and is dropped, so it cannot
        // overwrite the locally adjusted count.
        WorksLikes.fetchLikesCount(work, new WorksLikes.LikesCallback() {
            @Override
            public void onLikesCount(int likesCount) {
                // The result is also dropped once the activity is finishing.
                if (requestToken != likeRequestToken || isFinishing()) return;
                // The fetched count is cached on the work under likesCount.
                if (work != null) work.put("likesCount", likesCount);
                BadgeViewUtils.setBadgeCount(likesCountView, likesCount);
            }
        });
    }

    /**
     * A delta of zero or a missing work is ignored.
     */
    private void onLikesChanged(int delta) {
        if (work == null || delta == 0) return;
        // Both branches bump the token so that any fetch already in flight is discarded. With a
        // cached count, the delta is applied locally and the returned total is shown; otherwise a
        // new fetch starts, capturing the new token.
        if (WorksLikes.hasLikesCount(work)) {
            ++likeRequestToken;
            BadgeViewUtils.setBadgeCount(likesCountView, WorksLikes.addLikes(work, delta));
        } else {
            ++likeRequestToken;
            loadLikeCount();
        }
    }

    /**
     * Asks the cloud function getWorkById for the work. On an error or a null result nothing is
     * bound, and the screen keeps its unbound state.
     */
    private void loadWorkByObjectId(String objectId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("workId", objectId);
        CloudApi.callCloudFunctionTyped("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, LCException e) {
                // The result replaces the work field before bindWorkToViews, which reads that
                // field.
                if (works != null) {
                    work = works;
                    bindWorkToViews();
                }
            }
        });
    }

    /**
     * Looks the work up in the local database on a background thread. onPostExecute, on the main
     * thread, either binds it or falls back to the cloud function getWorkByLocalId with the same
     * numeric id.
     */
    private void loadWorkByLocalId(final int workId) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao cd =
                        new com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao(PoetryDetailAct.this);
                // The DAO takes the id as a string, so the int is concatenated with an empty
                // string.
                work = cd.getWorkById(workId + "");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (work == null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("workLocalId", workId);
                    // Only a non-null cloud result is bound. Errors leave the screen unbound.
                    CloudApi.callCloudFunctionTyped("getWorkByLocalId", params, new FunctionCallback<Works>() {
                        @Override
                        public void done(Works works, LCException e) {
                            if (works != null) {
                                work = works;
                                bindWorkToViews();
                            }
                        }
                    });
                } else {
                    bindWorkToViews();
                }
            }
        }.execute();
    }

    /**
     * Requires a non-null work, since it reads the objectId synchronously. Inside the callback,
     * any failure (an error, a null map, or a missing or non-Integer count) is caught and logged,
     * and the badge is left unchanged.
     */
    private void loadPostCount() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callCloudFunction("getPostsCountOfWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                try {
                    Map<String, Object> map = (Map<String, Object>) object;
                    int count = (Integer) map.get("count");
                    LogUtils.logError("count==" + count);
                    // The badge is updated only for a positive count, so a count of 0 leaves any
                    // existing badge as it is.
                    if (count > 0) {
                        BadgeViewUtils.setBadgeCount(postCountView, count);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    // ── QuickApp link ────────────────────────────────────────────

    private boolean handleQuickAppLink(Intent intent) {
        // Returns true only when the data URI has from=quickapp; a local load has then started and
        // handleIntent stops. sourceFlag is assigned before the id is parsed, so a missing or
        // non-numeric workId throws, is logged, returns false, and still leaves sourceFlag as
        // "quickapp".
        Uri uri = intent.getData();
        if (uri != null) {
            try {
                sourceFlag = uri.getQueryParameter("from");
                LogUtils.logWithTag(TAG, "handleQuickApp:" + sourceFlag);
                if ("quickapp".equals(sourceFlag)) {
                    pendingWorkId = Integer.parseInt(uri.getQueryParameter("workId"));
                    loadWorkByLocalId(pendingWorkId);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // ── UI components ────────────────────────────────────────────

    private void setPlaceholderText() {
        // The placeholder is written into statusText, which onCreate has already hidden.
        statusText.setText(getResources().getText(R.string.w_loading));
    }

    /**
     * The menu button opens a create sheet for the current work. The record button opens recording
     * with a fixed channel id.
     */
    private void setupBottomBarButtons() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateMenuBottomSheet(PoetryDetailAct.this, work)
                        .show(getSupportFragmentManager(), "createMenuBottomSheet");
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordAudio("56ebd9e57db2a20052ff4c96");
            }
        });
    }

    // ── toolbar ──────────────────────────────────────────────────

    private void applyTypefaces() {
        // The typeface is applied first. applyFontSize(-1) then sets sizes and margins from the
        // saved preference.
        bodyTextView.setPoetryTypeface();
        titleTextView.setPoetryTypeface();
        authorView.setPoetryTypeface();
        dynastyTextView.setPoetryTypeface();
        applyFontSize(-1);
    }

    private void setupSelectionMenus() {
        // Requires bindWorkToViews to have set bodyTextView. titleTextView is assigned in the same
        // place.
        if (bodyTextView == null) return;
        // A single listener serves both the body and the title selection helpers.
        SelectionActionListener menuListener = new SelectionActionListener() {
            @Override
            public void onCopy(CharSequence text) {
                // The copy action hands the selected text to the AI search screen.
                AigcNavigator.searchText(PoetryDetailAct.this, text);
            }

            @Override
            public void onShare(final CharSequence text) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                    return;
                }
                // Sharing first saves an OriginalWork object holding the user, the selected text
                // and the work's author. The quote screen opens only if that save succeeds; a
                // failure shows a retry dialog.
                LCObject post = new LCObject("OriginalWork");
                post.put("user", LCUser.getCurrentUser());
                post.put("title", "");
                post.put("content", text);
                post.put("author", work.getAuthor());

                CloudApi.saveObject(post, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            Review review = new Review();
                            review.setAuthor(work.getAuthor());
                            review.setQuote((String) text);
                            Intent intent = new Intent(PoetryDetailAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            startActivity(intent);
                        } else {
                            DialogUtils2.showMessageDialog(PoetryDetailAct.this, "制作失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onSearch(CharSequence text) {
            }

            @Override
            public void onNote(CharSequence text) {
                if (text == null || work == null) return;
                Intent intent = new Intent(PoetryDetailAct.this, NormalWriteActivity.class);
                // The work is serialized under two keys, "Works" and "work". The note writer also
                // gets a fixed channel id and display flags.
                intent.putExtra(Works.class.getSimpleName(), work.toString());
                intent.putExtra("work", work.toString());
                intent.putExtra("content", text);
                intent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
                intent.putExtra("showWork", true);
                intent.putExtra("showImg", false);
                intent.putExtra("needImg", false);
                intent.putExtra("needWork", true);
                startActivity(intent);
            }
        };
        // Both helpers share the same highlight and handle colors taken from the resources.
        bodySelectionHelper = new SelectableTextHelper.Builder(bodyTextView).setHighlightColor(
                getResources().getColor(R.color.selectColor))
                .setHandleColor(getResources().getColor(R.color.handleColor)).build();
        titleSelectionHelper = new SelectableTextHelper.Builder(titleTextView).setHighlightColor(
                getResources().getColor(R.color.selectColor))
                .setHandleColor(getResources().getColor(R.color.handleColor)).build();
        // Both helpers are given the listener defined above.
        bodySelectionHelper.setCallback(menuListener);
        titleSelectionHelper.setCallback(menuListener);
    }

    // ── baseline ─────────────────────────────────────────────────

    private void applyNormalLayout() {
        ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).bottomMargin =
                ScreenUtils.dpToPx(this, 0);
        // Regular layout: the scroll view's bottom margin is zero, the bottom bar is laid out in
        // its non-trans mode, and the record button is hidden.
        menuButton.setBackgroundResource(R.drawable.bg_plan_button_normal);
        AigcViewHelper.layoutBottomBar(bottomBar, worksView, scrollView, false);
        recordButton.setVisibility(View.GONE);
    }

    // ── trans layout ─────────────────────────────────────────────

    private void applyTransLayout() {
        ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).bottomMargin =
                getResources().getDimensionPixelSize(R.dimen.bottom_panel_dots_height);
        // Trans layout: the scroll view's bottom margin equals bottom_panel_dots_height, the
        // bottom bar is laid out in trans mode, and the record button becomes visible.
        AigcViewHelper.layoutBottomBar(bottomBar, worksView, scrollView, true);
        // Looked up by a raw resource id here. bindLayoutMode depends on this lookup.
        translationPanel = findViewById(2131362229);
        recordButton.setVisibility(View.VISIBLE);
    }

    /**
     * The regular layout shows the top tab view and loads books right away. The other layout shows
     * the translation panel and the bottom tab view (with the bottom bar), and loads books either
     * now or after the appreciation data arrives.
     */
    private void bindLayoutMode() {
        if (layoutMode == 0) {
            contentTabView.setVisibility(View.VISIBLE);
            contentTabView.setData(work);
            contentTabBotView.setVisibility(View.GONE);
            loadBookView();
        } else {
            translationPanel.setVisibility(View.VISIBLE);
            contentTabBotView.setData(work, bottomBar);
            contentTabView.setVisibility(View.GONE);
            // With no appreciation entries, the label stays hidden and books load immediately.
            if (work.getAppreciation() == null || work.getAppreciation().isEmpty()) {
                appreciationLabel.setVisibility(View.GONE);
                loadBookView();
            } else {
                appreciationLabel.setVisibility(View.GONE);
                appreciationView.setVisibility(View.GONE);
                // With entries, the view stays hidden until setData calls back into
                // refreshAppreciation. That callback decides visibility and only then loads books.
                AppreciationTab tab = AppreciationTab.newShangxiTab(this);
                tab.entries = work.getAppreciation();
                appreciationView.setData(work, tab, this::refreshAppreciation);
            }
        }
        // Recomputed here because the visibility of the tab views changed above.
        updateToolbarVisibility();
    }

    /**
     * Callback from the appreciation view. It shows the label and the view only if the view
     * received children; with none, both stay hidden.
     */
    private void refreshAppreciation() {
        if (isFinishing()) {
            return;
        }
        // Zero children means nothing renderable arrived, so both views are hidden.
        if (appreciationView.getChildCount() == 0) {
            appreciationLabel.setVisibility(View.GONE);
            appreciationView.setVisibility(View.GONE);
        } else {
            appreciationLabel.setText(R.string.work_appreciation_lead_notes);
            appreciationLabel.setVisibility(View.VISIBLE);
            appreciationView.setVisibility(View.VISIBLE);
        }
        updateToolbarVisibility();
        loadBookView();
    }

    private void loadBookView() {
        if (bookView != null && work != null) {
            // The view is hidden before the request. It is null-safe, so it is a no-op without a
            // book view or a work.
            bookView.setVisibility(View.GONE);
            bookView.loadBooksByWork(work.getObjectId());
        }
    }

    /**
     * Both layout-change hooks ignore their coordinates and only recompute the toolbar visibility.
     */
    private void onContentLayoutChanged(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateToolbarVisibility();
    }

    private void onAppreciationLayoutChanged(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateToolbarVisibility();
    }

    private void updateToolbarVisibility() {
        if (toolbarContainer == null) {
            return;
        }
        // The toolbar is shown only if at least one of these four views has visible content
        // somewhere in its subtree.
        boolean hasContent = hasVisibleContent(appreciationLabel) || hasVisibleContent(subtitleView)
                || hasVisibleContent(appreciationView) || hasVisibleContent(contentTabView);
        toolbarContainer.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Recursive check. A null or non-VISIBLE view gives false, and a visible non-group view gives
     * true. A visible group gives true only if some child passes the same test, so a visible
     * LinearLayout whose children are all GONE gives false.
     */
    private static boolean hasVisibleContent(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!(view instanceof ViewGroup)) {
            return true;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (hasVisibleContent(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    // ── admin banner ─────────────────────────────────────────────

    private void loadAd() {
        // The reload is delegated to the ad frame. bindWorkToViews calls this only for non-members
        // on non-tablet screens.
        adFrame.reload();
    }

    // ── collections ──────────────────────────────────────────────

    private void bindCollectionTags(List<CollectionWorks> collectionWorkses) {
        // An empty or null list hides the divider and clears the tags. This branch is the only
        // place the divider visibility is changed.
        if (collectionWorkses == null || collectionWorkses.isEmpty()) {
            if (collectionsDivider != null) collectionsDivider.setVisibility(View.GONE);
            if (collectionsFlow != null) collectionsFlow.removeAllViews();
            return;
        }
        // The tags are rebuilt from scratch, so binding again does not duplicate them.
        collectionsFlow.removeAllViews();
        for (int i = 0; i < collectionWorkses.size(); i++) {
            // Each tag shows the collection name of its row.
            View v = LayoutInflater.from(this).inflate(R.layout.poetry_list_item, null);
            TextView tv = v.findViewById(R.id.txt_list_title);
            tv.setText(collectionWorkses.get(i).getCollection());
            // Tag index i is the position later passed to onItemClick, which indexes
            // collectionWorks.
            collectionsFlow.addTagView(v, i);
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Positions outside the list, or a missing list, are ignored, as are null rows below.
        if (collectionWorks == null || pos < 0 || pos >= collectionWorks.size()) return;
        CollectionWorks cw = collectionWorks.get(pos);
        if (cw == null) return;
        // The full collection is resolved from the local database and passed to the category list.
        Collections collection = new com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao(this)
                .getCollectionOf(cw);
        Intent intent = new Intent(this, CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), collection);
        startActivity(intent);
    }

    private void showCollectionLists(List<PoetryList> poetryLists) {
        // 每行三张封面
        int coverSize = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 70.0F)) / 3;
        // Each cover is (screen width − 70dp) / 3, so three fit per row. For example, a 1080px
        // screen where 70dp is 210px gives 290px covers, and 5dp gaps separate the items.
        int spacing = ScreenUtils.dpToPx(this, 5.0F);
        for (final PoetryList poetryList : poetryLists) {
            // The item layout and its child ids are raw resource ids. Items are appended to
            // listsContainer without clearing it first.
            View itemView = View.inflate(this, 2131560584, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poetryList != null) {
                        Intent intent = new Intent(PoetryDetailAct.this, PoetryListActivity.class);
                        intent.putExtra("poetryList", poetryList.toString());
                        intent.putExtra("isMe", false);
                        startActivity(intent);
                    }
                }
            });
            // Clicking an item opens that poem list, serialized to a string, with isMe false.
            itemView.setTag(poetryList);
            ImageView coverView = itemView.findViewById(2131365716);
            TextView nameView = itemView.findViewById(2131365719);
            LinearLayout nameContainer = itemView.findViewById(2131365720);
            // The cover is forced square at coverSize, and the name container matches its width.
            coverView.getLayoutParams().height = coverSize;
            coverView.getLayoutParams().width = coverSize;
            nameContainer.getLayoutParams().width = coverSize;
            nameView.setText(poetryList.getName());
            nameView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = spacing;
            listsContainer.addView(itemView, params);
            // The cover URL gets a query string appended that carries coverSize as a width.
            ImageLoadUtils.loadImage(poetryList.getCoverimg() + "?imageView2/2/w/" + coverSize, coverView);
        }
    }

    private void setupCollectionsPanel() {
        // The panel needs a logged-in user. The user is serialized into the fragment's arguments,
        // and the fragment receives the work's objectId.
        if (LCUser.getCurrentUser() == null) return;
        final TextView add_list = findViewById(R.id.add_list);
        overlayLayout = findViewById(R.id.overlay_layout);
        sheetLayout = findViewById(R.id.sheet_layout);

        poetryListFragment = new PoetryListFragment();
        Bundle bundle = new Bundle();
        if (LCUser.getCurrentUser() != null) {
            bundle.putString("user", LCUser.getCurrentUser().toString());
        }
        poetryListFragment.setArguments(bundle);
        poetryListFragment.setWorkId(work.getObjectId());

        // commitAllowingStateLoss permits the commit after state is saved. Any other exception
        // from the transaction is swallowed.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frag, poetryListFragment, "").commitAllowingStateLoss();
        } catch (Exception e) {}

        add_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping "add list" hides the overlay first, then opens the name dialog.
                overlayLayout.setVisibility(View.GONE);
                View view = View.inflate(PoetryDetailAct.this, R.layout.create_collection_dialog, null);
                final EditText input = view.findViewById(R.id.favorite_name);
                final ToggleButton toggleButton = view.findViewById(R.id.tbtn_isSecret);

                Dialog dialog = DialogBuilders.createDialogBuilder(PoetryDetailAct.this)
                        .setTitle("新建诗单")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The input is trimmed. A blank name shows a toast and creates
                                // nothing.
                                if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                                    createCollection(input.getText().toString().trim(), toggleButton.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.showMessage("请输入诗单名");
                                }
                            }
                        }).show();

                // On large screens the dialog is widened to 90% of the screen, so a 1600px screen
                // gives a 1440px dialog.
                if (ScreenUtils.isLargeScreen(PoetryDetailAct.this)
                        && dialog.getWindow() != null) {
                    int width = (int) (ScreenUtils.getScreenWidth(PoetryDetailAct.this) * 0.9);
                    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        // Tapping the dimmed overlay slides the sheet out.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlay();
            }
        });
    }

    private void createCollection(String name, boolean isSecret) {
        if (work == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        params.put("name", name);
        params.put("secret", isSecret);
        // Sends the work id, the trimmed name and the secret flag. On success the fragment reloads
        // its lists; an error with an exception shows a localized message.
        PostUtils.createPoetryList(params, new PostUtils.ResultCallback<PoetryList>() {
            @Override
            public void onSuccess(PoetryList object) {
                ToastUtils.showMessage("加入新诗单成功");
                poetryListFragment.loadPoetryLists();
            }

            @Override
            public void onError(LCException e) {
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(PoetryDetailAct.this, e, R.string.w_create_poetry_list_error));
                }
            }
        }, this);
    }

    /**
     * Needs overlayLayout and sheetLayout, which only setupCollectionsPanel sets. The overlay is
     * hidden only when the slide-out animation ends, so the sheet stays visible while it slides.
     */
    public void hideOverlay() {
        Animation slideOut = AnimationUtils.loadAnimation(PoetryDetailAct.this, R.anim.slide_out_bottom);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        sheetLayout.startAnimation(slideOut);
    }

    // ── reviews ──────────────────────────────────────────────────

    private void bindReviews(final List<Review> reviewList) {
        // The click listener is set even for an empty list. A click passes the whole list as
        // Serializable, plus the clicked position, to the pager screen.
        reviewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resIntent = new Intent(PoetryDetailAct.this, QuoteVpActivity.class);
                resIntent.putExtra("reviewList", (Serializable) reviewList);
                resIntent.putExtra("position", position);
                startActivity(resIntent);
            }
        });
        // The container is shown only when there is at least one review.
        if (reviewList != null && !reviewList.isEmpty()) {
            ReviewAdapter adapter = new ReviewAdapter(PoetryDetailAct.this, reviewList);
            reviewsList.setAdapter(adapter);
            reviewsContainer.setVisibility(View.VISIBLE);
        } else {
            reviewsContainer.setVisibility(View.GONE);
        }
    }

    // ── posts section ────────────────────────────────────────────

    private void hidePostsSection() {
        postsSection.setVisibility(View.GONE);
    }

    private void setupTopicButtons() {
        topicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic entry opens the sub-list with type 1. "More" opens the square screen
                // with from=topic.
                startActivity(new Intent(PoetryDetailAct.this, PostSubListActivity.class)
                        .putExtra("type", 1));
            }
        });
        topicMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PoetryDetailAct.this, SquareMoreActivity.class)
                        .putExtra("from", "topic"));
            }
        });
    }

    // ── font size ────────────────────────────────────────────────

    private void applyFontSize(int fontSize) {
        // A value of -1 means "use the saved poetryTextSize preference". The menu's font-scale
        // action passes an explicit value.
        if (fontSize == -1) {
            fontSize = AppPrefs.getDefaultedInt(this, AppPrefs.poetryTextSize);
        }
        // Padding is applied from the work before any sizes are set.
        WorkDisplaySettings.applyViewPadding(contentContainer, work);
        FontGroup fontGroup = FontManager.getCachedPoetryGroup();
        int contentTopPx;
        int title_bottom_pad;
        // Title margins: with a cached font group, the values come from the display settings.
        // Without one, a saved group id matching the fixed id gives −30 and −23 px, and any other
        // gives 47 and 47 px.
        if (fontGroup != null) {
            LogUtils.logError("font==="+fontGroup.getName()+"=="+fontGroup.getTitleSize()+"=="+fontGroup.getContentSize()+"="+fontGroup.getIndentLineSpacing()+"=="+fontGroup.getAuthorTop(this)+"=="+fontGroup.getContentTop(this));
            contentTopPx = WorkDisplaySettings.getAuthorTopMargin(this);
            title_bottom_pad = WorkDisplaySettings.getContentTopMargin(this);
        } else if ("5bfff9a344d904005f8eaf50".equals(AppPrefs.getString(this, "FONT_GROUP_POETRY"))) {
            contentTopPx = -30;
            title_bottom_pad = -23;
        } else {
            contentTopPx = 47;
            title_bottom_pad = 47;
        }
        // The body layout is applied only when a work is present. The remaining steps read views
        // that bindWorkToViews set.
        if (work != null) {
            PoetryLayoutUtils.applyLayout(bodyTextView, work);
        }
        // Mutates the existing layout params in place; the top margin receives contentTopPx as
        // named.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
        params.topMargin = contentTopPx; // 应用计算好的上边距
        params.bottomMargin = title_bottom_pad; // 应用计算好的下边距
        // The title, body and author sizes are all derived from the same fontSize value.
        float titleFontSize = WorkDisplaySettings.getTitleFontSize(fontSize);
        float bodyFontSize = WorkDisplaySettings.getContentFontSize(fontSize);
        float authorFontSize = WorkDisplaySettings.getAuthorFontSize(fontSize);
        titleTextView.setTextSize(titleFontSize);
        WorkDisplaySettings.resetTitleSpacing(titleTextView);

        bodyTextView.setTextSize(bodyFontSize);
        WorkDisplaySettings.applyLetterSpacing(bodyTextView);

        authorView.setTextSize(authorFontSize);
        WorkDisplaySettings.applyAuthorSpacing(authorView);
        dynastyTextView.setTextSize(authorFontSize);
        WorkDisplaySettings.applyAuthorSpacing(dynastyTextView);
        // Secondary text takes its size from the settings, not from fontSize. The tab views and
        // the appreciation view take the rounded int.
        float auxTextSize = WorkDisplaySettings.getAuxLineHeight(this);
        int roundedAuxTextSize = Math.round(auxTextSize);
        subtitleView.setTextSize(auxTextSize);
        authorIntroView.setTextSize(auxTextSize);
        contentTabView.setTextSize(roundedAuxTextSize);
        contentTabBotView.setTextSize(roundedAuxTextSize);
        appreciationView.setTextSize(roundedAuxTextSize);
        // Notifying the review adapter lets its rows pick up the new sizes.
        if (reviewsList != null && reviewsList.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) reviewsList.getAdapter()).notifyDataSetChanged();
        }
        // The poem style is applied after the body size is set, and the size spans are adjusted
        // last.
        WorkTextRenderer.applyPoemStyle(bodyTextView, work);
        WorkTextRenderer.adjustSizeSpans(bodyTextView);
    }

    // ── navigation ───────────────────────────────────────────────

    public void doCollect(View view) {
        // Click handlers with a View parameter, in the form android:onClick expects.
        onCollectClicked();
    }

    public void doPlan(View view) {
        // The study-plan sheet needs a logged-in user and a loaded work.
        if (!CommonUtils2.checkLoginOrRedirect(this) || work == null) return;
        new StudyPlanSheetDialog(PoetryDetailAct.this, work).show();
    }

    public void goSearch(View view) {
        if (CommonUtils2.checkLoginOrRedirect(this)) {
            startActivity(new Intent(this, SearchAllActivity.class));
        }
    }

    private void openAudioPlayer() {
        if (!CommonUtils2.checkLoginOrRedirect(this)) return;
        // Builds speech content from the current work, starts playback, then shows the floating
        // player.
        SpeechContent speechContent = new SpeechContent();
        speechContent.setWorks(work);
        SpeechPlayer.play(this, speechContent);
        showFloatPlayer();
    }

    /**
     * No-op without a work. The work is serialized under the "Works" key together with the given
     * channel id.
     */
    private void openRecordAudio(String channelId) {
        if (work == null) return;
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), work.toString());
        intent.putExtra("channelId", channelId);
        startActivity(intent);
    }

    @Override
    public void finish() {
        LogUtils.logError("fromFlag:" + sourceFlag + "," + XichuangzhuApplication.activities);
        // For a quick-app launch, every other tracked activity is finished and the shared list
        // cleared before this one finishes. Exceptions during that pass are logged, and
        // super.finish still runs.
        if ("quickapp".equals(sourceFlag) ) {
            try {
                List<Activity> actList = XichuangzhuApplication.activities;
                if(actList !=null){
                    for (Activity activity: actList) {
                        if (activity != this)
                            activity.finish();
                    }
                    XichuangzhuApplication.activities.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    /** 分享海报 */
    public void doShare(View view) {
        // Logged-out users go to login. The local id is filled in before the poster is built.
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (work == null) return;
        ensureLocalWorkId();
        WorkDisplaySettings.shareWorkPoster(this, work);
    }

    /** 打开更多菜单 */
    public void openMenu(View anchor) {
        // No-op without a work. The local id is filled in first, and the second argument to
        // showMenu is false for quick-app launches.
        if (work == null) return;
        ensureLocalWorkId();
        PoetryMoreMenu.showMenu(this, anchor, work,
                !"quickapp".equals(sourceFlag),
                new PoetryMenuListener() {
                    @Override
                    public void onAddToList() {
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                            return;
                        }
                        // The panel is built lazily here. The login check above means
                        // setupCollectionsPanel will not return early, so overlayLayout and
                        // sheetLayout are set when they are used below.
                        if (overlayLayout == null || sheetLayout == null) {
                            setupCollectionsPanel();
                        }
                        overlayLayout.setVisibility(View.VISIBLE);
                        Animation slideIn = AnimationUtils.loadAnimation(
                                PoetryDetailAct.this, R.anim.slide_in_right);
                        sheetLayout.startAnimation(slideIn);
                    }

                    @Override
                    public void onOpenAnnotation() {
                        // Opens the display-mode dialog for this work's local id and reviewText,
                        // with the remaining arguments as fixed values.
                        WorkDisplaySettings.openDisplayModeDialogWith(
                                PoetryDetailAct.this,
                                1,
                                work.getLocalWorkId(),
                                reviewText,
                                null,
                                0,
                                Boolean.FALSE,
                                false
                        );
                    }

                    @Override
                    public void onFontApplied() {
                        // After a font change, applyTypefaces applies the saved size again.
                        applyTypefaces();
                    }

                    @Override
                    public void onFontScale(int viewIndex) {
                        // The font-scale action passes the chosen size straight to applyFontSize.
                        applyFontSize(viewIndex);
                    }

                    @Override
                    public void onPinyinChanged() {
                        refreshPinyinViews();
                    }
                });
    }

    private void refreshWorkDisplayIfNeeded() {
        // Example: the stored version is 3 and the settings version is now 4, so the screen
        // refreshes and 4 is stored.
        if (workDisplayMode == WorkDisplaySettings.getSettingsVersion()) {
            return;
        }
        refreshWorkDisplayNow();
    }

    /**
     * Records the current version before re-rendering. The listener calls this directly, skipping
     * the version check.
     */
    private void refreshWorkDisplayNow() {
        workDisplayMode = WorkDisplaySettings.getSettingsVersion();
        refreshPinyinViews();
    }

    private void refreshPinyinViews() {
        // A no-op until bindWorkToViews has set the views and the work.
        if (titleTextView == null || work == null) return;
        WorkPinyinBinder.setTitleText(titleTextView, work.getTitle());
        WorkPinyinBinder.setAuthorText(dynastyTextView,
                work.getDynasty() == null ? "" : "[" + work.getDynasty() + "]");
        WorkPinyinBinder.setAuthorText(authorView, work.getAuthor());
        applyWorkTextStyle();
        WorkDisplaySettings.resetTitleSpacing(titleTextView);
        // The body's AI tabs are refreshed only when no AI request for this work is pending.
        if (!WorkBodyAiClient.hasPending(work)) {
            WorkBodyAiClient.refreshTabs(bodyTextView, work);
        }
    }

    // ── button handlers ──────────────────────────────────────────

    public void openAudio(View view) {
        // Thin click handlers that forward to private methods. openNoteAndWriting passes an empty
        // channel id.
        openAudioPlayer();
    }

    public void openNoteAndWriting(View view) {
        openCommentKinds("");
    }

    public void showAuthor(View view) {
        openAuthor();
    }

    /**
     * Only a work whose author pointer is present opens the author page, keyed by that pointer's
     * objectId.
     */
    private void openAuthor() {
        if (work != null && work.getLCObject("author") != null) {
            IntentRouter.openAuthorPage(this, work.getLCObject("author").getObjectId());
        }
    }

    public void loadAds() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://www.poetry-ads.example/api/ads.json")
                .build();
        Call call = client.newCall(request);
        // Runs on OkHttp's callback thread. Network failures are only logged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError("ee--" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StringBuffer sb = new StringBuffer();
                try {
                    InputStream is = response.body().byteStream();
                    InputStreamReader reader = new InputStreamReader(is);
                    int len = 0;
                    char buf[] = new char[1024];
                    // Reads the body in chunks of 1024 chars until end of stream, then logs it.
                    // The response is closed in the finally block, even if reading throws.
                    while ((len = reader.read(buf)) != -1) {
                        sb.append(buf, 0, len);
                    }
                } finally {
                    response.close();
                }
                LogUtils.logError("onResponse--" + sb);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    public void openCommentKinds(String channelId) {
        if (work != null) {
            Intent intent = new Intent(this, CommentKindsActivity.class);
            // Same extras as CommentKindsClickListener, plus the given channelId.
            intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
            intent.putExtra("channelId", channelId);
            intent.putExtra(Works.class.getSimpleName(), work.toString());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    // ── touch interception (selection menu dismiss) ──────────────

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press while a selection menu is showing only clears that selection and consumes the
        // event, so the tap does not reach the views below. The body is checked before the title.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (bodySelectionHelper != null && bodySelectionHelper.isMenuShowing()) {
                bodySelectionHelper.clearSelection();
                return true;
            }
            if (titleSelectionHelper != null && titleSelectionHelper.isMenuShowing()) {
                titleSelectionHelper.clearSelection();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the collection overlay first, then collapses an expanded bottom tab view,
        // and only after that falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                hideOverlay();
                return true;
            }
            if (contentTabBotView != null && contentTabBotView.isExpanded()) {
                contentTabBotView.collapse();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
