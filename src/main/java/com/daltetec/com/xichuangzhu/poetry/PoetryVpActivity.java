/*
 * Hosts a swipeable pager of poem detail pages, one per work id passed in the launching intent,
 * and keeps a bottom action bar (like, comment, menu, float play) in step with whichever page is
 * showing. The pager adapter records each live fragment by position, and the activity reads
 * currentFragment and currentWork from it when a page is selected, when scrolling settles, and
 * lazily before clicks, touches and back presses. Like and unlike go through cloud functions, then
 * update both the fragment's liked state and the badge counts. A settings version counter, plus a
 * listener registered between onStart and onStop, makes live pages re-render or mark themselves
 * stale when display settings change.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.PoetryDetailFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMenuListener;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMoreMenu;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkCollectionHelper;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.utils.BadgeViewUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.StudyPlanSheetDialog;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.valdafen.commonlib.api.CloudApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PoetryVpActivity extends XCZBaseFragmentActivity
        implements View.OnClickListener, PoetryListView {

    /**
     * Settings version seen at the last refresh; refreshWorkDisplayIfNeeded compares it with the
     * current version, so pages re-render only when settings changed while this activity was not
     * listening.
     */
    private int displayVersion = WorkDisplaySettings.getSettingsVersion();
    /**
     * Kept in a field so that onStart and onStop pass the same listener object to add and remove.
     */
    private final WorkDisplaySettings.DisplayChangeListener displayListener = this::refreshWorkDisplayNow;

    private ViewPager viewPager;
    private PoetryPagerAdapter pagerAdapter;

    private ImageView menuButton, shareButton, floatPlayButton, likeButton, commentButton;
    private TextView commentCountView, likeCountView, subtitleView;

    /**
     * Work ids to page through, one pager page per entry, taken from the intent; the adapter's
     * page count is this list's size.
     */
    private ArrayList<String> workIds;
    /**
     * Works keyed by work id, read through findWorks and written through updateWorks; an unknown
     * id yields null.
     */
    public HashMap<String, Works> worksCache = new HashMap<>();
    /**
     * Index of the page treated as current: it starts from the intent, can be replaced by saved
     * state, and is updated in onPageSelected.
     */
    private int currentPosition;
    /**
     * Set to true on the first onPageSelected and never reset in this class.
     */
    public Boolean pageSelected = false;
    /**
     * Intent position copied before any saved-state override, so getInitialPosition reports where
     * the user first entered.
     */
    public int initialPosition = 0;
    /**
     * Can lag behind the visible page; syncCurrentWork and the lazy recovery in the click handlers
     * refresh it from the adapter.
     */
    private Works currentWork;
    private PoetryDetailFragment currentFragment;
    private LoadingDialog loadingDialog;

    private RelativeLayout listPanel;
    private LinearLayout listPanelContent;
    private PoetryListFragment listFragment;

    public Boolean fromCollect = false;
    public boolean fromAuthor = false;
    public String adsJson;
    /**
     * Read from preferences in onCreate and copied into every page fragment's arguments.
     */
    private int transLayout = 0;

    /**
     * Set to true once a page selection finds its fragment.
     */
    private boolean initialized = false;
    /**
     * showMenu passes true to the menu unless this equals "quickapp".
     */
    private String source = "";


    /**
     * Makes this activity the click handler for target, and makes a tap on target's parent replay
     * the click on target, so the larger parent area reaches the same onClick branch keyed by
     * target's id.
     */
    private void bindClickListener(View target) {
        target.setOnClickListener(this);

        // getParent returns a ViewParent that need not be a View, so the cast is guarded.
        if (target.getParent() instanceof View) {
            ((View) target.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    target.performClick();
                }
            });
        }
    }

    /**
     * 将 currentWork 同步为 ViewPager 当前页的实际作品（而非 activity 初始作品）。
     */
    private void syncCurrentWork() {
        // Nothing can be synced before initVp creates the adapter, or while the page at
        // currentPosition is not instantiated and so is absent from the fragment map.
        if (pagerAdapter == null) return;
        PoetryDetailFragment fragment = (PoetryDetailFragment) pagerAdapter.getFragment(currentPosition);
        if (fragment == null) return;
        currentFragment = fragment;
        if (fragment.work != null) {
            // An existing currentWork that already has a raw body is replaced only by a work that
            // also has one. Example: currentWork with a body and a fragment work without one keeps
            // currentWork, so a fuller object is not swapped for a partly loaded one.
            if (currentWork == null || !currentWork.hasRawBody() || fragment.work.hasRawBody()) {
                currentWork = fragment.work;
            }
        }

        // Falls back to parsing the pager's id string when the fragment's work has no positive
        // local id; for example, the entry "42" gives 42, while a non-numeric entry leaves 0.
        int localId = fragment.work != null ? fragment.work.getLocalWorkId() : 0;
        if (localId <= 0 && workIds != null && currentPosition >= 0 && currentPosition < workIds.size()) {
            try {
                localId = Integer.parseInt(workIds.get(currentPosition));
            } catch (NumberFormatException ignored) {
            }
        }
        // Only fills in a missing local id; a positive id already on currentWork is never
        // overwritten.
        if (currentWork != null && localId > 0 && currentWork.getLocalWorkId() <= 0) {
            currentWork.setLocalWorkId(localId);
        }
    }

    /**
     * Calls the unlikeWork cloud function with currentWork's object id. Any non-null result turns
     * the icon and the fragment's liked flag off, but the count drops only when the server reports
     * succeeded as true, so an unlike that changed nothing leaves the count as it was.
     */
    private void unlikeWork() {

        Map<String, Object> params = new HashMap<>();
        params.put("workId", currentWork.getObjectId());
        CloudApi.callFunction("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                // On error, a localized message with a fallback resource is shown and no local
                // state changes.
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(PoetryVpActivity.this, e, R.string.lean_error_unknown));
                    return;
                }
                if (o != null) {
                    // The result is read as a map whose entries are Boolean flags.
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean succeeded = (Boolean) result.get("succeeded");
                    ToastUtils.showMessage("取消成功");
                    ToggleIconHelper.setToggleIcon(likeButton, false);
                    currentFragment.setLiked(false);
                    if (Boolean.TRUE.equals(succeeded)) {
                        currentFragment.onLikeChanged(-1);
                        setLikeCount(currentFragment.likeCount);
                    }
                }
            }
        });
    }

    /**
     * Calls the likeWork cloud function. Icon and liked flag turn on for any non-null result, but
     * the count rises only when succeeded is true and existed is not. Example: succeeded=true,
     * existed=false turns a count of 5 into 6; existed=true leaves it at 5, so a repeated like
     * never counts twice.
     */
    private void likeWork() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", currentWork.getObjectId());
        CloudApi.callFunction("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(PoetryVpActivity.this, e, R.string.lean_error_unknown));
                    return;
                }
                if (o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean succeeded = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    // The already-liked message takes precedence even when succeeded is also set.
                    if (existed) {
                        ToastUtils.showMessage("已收藏");
                    } else if (succeeded) {
                        ToastUtils.showMessage("收藏成功");
                    }

                    ToggleIconHelper.setToggleIcon(likeButton, true);
                    currentFragment.setLiked(true);
                    if (Boolean.TRUE.equals(succeeded) && !Boolean.TRUE.equals(existed)) {
                        currentFragment.onLikeChanged(1);
                        setLikeCount(currentFragment.likeCount);
                    }
                }
            }
        });
    }


    /**
     * Creates a new list containing currentWork with the given name and privacy flag, then asks
     * listFragment to reload its lists so the new one appears; listFragment exists only when
     * setupListPanel ran with a logged-in user.
     */
    private void createWorkList(String name, boolean secret) {
        if (currentWork == null) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("workId", currentWork.getObjectId());
        param.put("name", name);
        param.put("secret", secret);
        PostUtils.createPoetryList(param, new PostUtils.ResultCallback<PoetryList>() {
            @Override
            public void onError(LCException e) {
                // onError may receive null, and then nothing is shown.
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(PoetryVpActivity.this, e, R.string.lean_error_unknown));
                }
            }

            @Override
            public void onSuccess(PoetryList result) {
                ToastUtils.showMessage("加入新诗单成功");
                listFragment.loadPoetryLists();
            }
        }, this);
    }

    /**
     * Builds the side panel for adding the current work to a list. Without a logged-in user it
     * returns at once, leaving listPanel, listPanelContent and listFragment null, which is why
     * later callers check them for null.
     */
    private void setupListPanel() {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        listPanel = findViewById(R.id.all_list_panel);
        listPanelContent = findViewById(R.id.list_panel_content);
        TextView addNewList = findViewById(R.id.tv_add_new);

        listFragment = new PoetryListFragment();
        Bundle args = new Bundle();
        // The list fragment receives the current user in string form through its arguments.
        args.putString("user", LCUser.getCurrentUser().toString());
        listFragment.setArguments(args);
        // commitAllowingStateLoss lets this commit go through even after state was saved, at the
        // cost of the change being lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fr_home_list, listFragment, "").commitAllowingStateLoss();

        addNewList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the name dialog opens, so the two never show at once.
                listPanel.setVisibility(View.GONE);
                View contentView = View.inflate(PoetryVpActivity.this, R.layout.layout_add_list, null);
                EditText nameInput = contentView.findViewById(R.id.new_list_name);
                ToggleButton toggleButton = contentView.findViewById(R.id.toggleButton1);
                Dialog dialog = DialogBuilders.createDialogBuilder(PoetryVpActivity.this)
                        .setTitle("新建诗单")
                        .setView(contentView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = nameInput.getText().toString().trim();

                                // Blank or whitespace-only names are rejected with a toast and no
                                // request is sent.
                                if (!TextUtils.isEmpty(name)) {
                                    createWorkList(name, toggleButton.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.showMessage("请输入诗单名");
                                }
                            }
                        }).show();
                // On large screens the dialog is widened to 90% of the screen width; for example,
                // a 1600 px wide screen gives 1440 px.
                if (ScreenUtils.isLargeScreen(PoetryVpActivity.this)) {
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(PoetryVpActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        // Tapping the panel's background area slides it out.
        listPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideListPanel();
            }
        });
    }

    /**
     * Looks up the bottom bar views. This must run before initVp, because the page listeners write
     * to likeButton and the badge views.
     */
    private void initViews() {
        subtitleView = findViewById(R.id.work_subtitle);
        subtitleView.setVisibility(View.GONE);
        menuButton = findViewById(R.id.menu_btn);
        likeButton = findViewById(R.id.like_btn);
        commentButton = findViewById(R.id.ivSmallComment);
        commentCountView = findViewById(R.id.comment_btn);
        likeCountView = findViewById(R.id.tvLikeCount);
        floatPlayButton = findViewById(R.id.float_play_btn);


        menuButton.setOnClickListener(this);
        // Only the like and comment icons get parent-tap forwarding; the menu and play buttons
        // respond to their own taps only.
        bindClickListener(likeButton);
        bindClickListener(commentButton);
        floatPlayButton.setOnClickListener(this);

    }

    /**
     * Syncs first so the menu acts on the visible page's work, not a stale one.
     */
    private void showMenu() {
        syncCurrentWork();
        if (currentWork == null) {
            return;
        }
        View anchor = findViewById(R.id.menu_btn);
        if (anchor == null) {
            return;
        }
        PoetryMoreMenu.showMenu(this, anchor, currentWork,
                !"quickapp".equals(source),
                new PoetryMenuListener() {
                    @Override
                    public void onAddToList() {
                        // Without a logged-in user, the login screen opens instead of the panel.
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                        } else {
                            if (listFragment != null) {
                                listFragment.setWorkId(currentWork.getObjectId());
                            }
                            // The panel is null if setupListPanel ran without a user, so a user
                            // who logs in later still gets no panel in this activity instance.
                            if (listPanel != null) {
                                listPanel.setVisibility(View.VISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.slid_in_right);
                                listPanelContent.startAnimation(animation);
                            }
                        }
                    }

                    @Override
                    public void onFontScale(int newSize) {
                        // Applies to every live fragment in the adapter map, that is the current
                        // page and its kept neighbours; the cast relies on the adapter creating
                        // only PoetryDetailFragment pages.
                        for (Fragment fragment : pagerAdapter.getFragments()) {
                            ((PoetryDetailFragment) fragment).applyFontSize(newSize);
                        }
                    }

                    @Override
                    public void onFontApplied() {
                        for (Fragment fragment : pagerAdapter.getFragments()) {
                            ((PoetryDetailFragment) fragment).applyPoetryTypeface();
                        }
                    }

                    @Override
                    public void onPinyinChanged() {
                        // The current page redraws now, while other live pages are only marked so
                        // that they reload their info later.
                        if (currentFragment != null) {
                            currentFragment.applyWorkTexts();
                        }
                        for (Fragment fragment : pagerAdapter.getFragments()) {
                            if (fragment instanceof PoetryDetailFragment
                                    && fragment != currentFragment) {
                                ((PoetryDetailFragment) fragment).resetInfoLoaded();
                            }
                        }
                    }

                    @Override
                    public void onOpenAnnotation() {
                        // Passes the same id list and position so the display-mode dialog works on
                        // the list being paged.
                        WorkDisplaySettings.openDisplayModeDialogWith(PoetryVpActivity.this,
                                2,
                                0,
                                "",
                                workIds, currentPosition, fromCollect, fromAuthor);
                    }
                });
    }

    // ==================== 加入浮动播放 ====================

    private void addToFloatPlayer() {
        // Needs a work and a logged-in user; checkLoginOrRedirect handles the redirect. Then
        // speech playback starts for the work and the floating player is shown.
        if (currentWork == null) return;
        if (!CommonUtils2.checkLoginOrRedirect(this)) return;
        SpeechContent content = new SpeechContent();
        content.setWorks(currentWork);
        SpeechPlayer.start(this, content);
        showFloatPlayer();
    }

    /**
     * Creates the pager and its listeners. An offscreen limit of 1 keeps the current page and at
     * most one neighbour on each side alive, so fragmentMap holds up to three fragments.
     */
    private void initVp() {
        viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new PoetryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected = true;
                currentPosition = position;
                // The fragment may not be instantiated yet at selection time; the idle branch of
                // onPageScrollStateChanged reads it again once scrolling settles.
                currentFragment = (PoetryDetailFragment) pagerAdapter.getFragment(position);
                if (currentFragment != null) {
                    currentFragment.loadWorkFromHost();
                    currentWork = currentFragment.work;
                    // Every selected page's work is saved to the collection, including repeat
                    // visits.
                    WorkCollectionHelper.saveToCollection(PoetryVpActivity.this, currentWork);
                    ToggleIconHelper.setToggleIcon(likeButton, currentFragment.isLiked());
                    // The comment badge shows the fragment's postCount, and the like badge its
                    // likeCount.
                    setCurrentPosition(currentFragment.postCount);
                    setLikeCount(currentFragment.likeCount);
                    initialized = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On settle, the fragment is re-read because onPageSelected may have found none.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentFragment = (PoetryDetailFragment) pagerAdapter.getFragment(currentPosition);
                    if (currentFragment == null) return;
                    View target = currentFragment.getView();
                    if (target != null) {
                        // Posting to the fragment's view queue defers loading until the view's
                        // pending work runs; with no view yet, loading is triggered directly.
                        target.post(currentFragment::ensureWorkLoaded);
                    } else {
                        currentFragment.ensureWorkLoaded();
                    }
                    currentWork = currentFragment.work;
                    ToggleIconHelper.setToggleIcon(likeButton, currentFragment.isLiked());
                    setCurrentPosition(currentFragment.postCount);
                    setLikeCount(currentFragment.likeCount);
                }
            }
        });
        // Opens at the intent or restored position; the adapter is already attached, so getCount
        // bounds the index.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp);

        // Intent flags later reported through isLoadingMore and isEmpty and passed to the
        // display-mode dialog.
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor", false);
        workIds = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        currentPosition = getIntent().getIntExtra("position", 0);
        LogUtils.e("idlist==" + workIds);
        transLayout = AppPrefs.getDefaultedInt(this, "TRANS_LAYOUT");

        // Copied before the saved-state override so that it keeps the intent's value.
        initialPosition = currentPosition;
        // Without an id list there is nothing to page, so the activity closes before any view
        // setup.
        if (workIds == null) {
            finish();
            return;
        }

        // After recreation the pager returns to the page that was showing instead of the intent's
        // page.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("vp_frposition", currentPosition);
        }

        loadingDialog = new LoadingDialog(this);

        // Order matters: views first for the listeners, then the pager, then the panel that the
        // menu uses.
        initViews();
        initVp();
        setupListPanel();
    }

    @Override
    public void showLoading() {
        // loadingDialog is created in onCreate, so these two must not be called before it.
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        loadingDialog.dismiss();
    }


    /**
     * Plays the slide-out animation on the panel content and hides the whole panel only when the
     * animation ends; listPanel and listPanelContent must already exist.
     */
    public void hideListPanel() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slid_out_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        listPanelContent.startAnimation(animation);
    }

    /**
     * Fetches ad JSON asynchronously and stores the raw text in adsJson. The callbacks run on an
     * OkHttp worker thread, so adsJson is written off the main thread, and failures are only
     * logged.
     */
    public void loadAds() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("http://ads.example/api/ads.json").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("ee--" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read in 1024-char chunks with the platform default charset and
                    // then joined.
                    InputStream is = response.body().byteStream();
                    InputStreamReader reader = new InputStreamReader(is);
                    StringBuffer sb = new StringBuffer();
                    //存放数据
                    char[] chars = new char[1024];
                    int len;
                    //循环取出数据
                    while ((len = reader.read(chars)) != -1) {
                        sb.append(chars, 0, len);
                    }
                    adsJson = sb.toString();
                } finally {
                    // The response is closed even if reading throws.
                    response.close();
                }
            }
        });
    }

    /**
     * When the fragment or work is missing, both are first recovered from the adapter; if either
     * is still null the click is dropped, so no branch runs against a page that is not
     * instantiated.
     */
    @Override
    public void onClick(View v) {
        if (currentFragment == null || currentWork == null) {
            if (pagerAdapter == null) return;
            currentFragment = (PoetryDetailFragment) pagerAdapter.getFragment(currentPosition);
            if (currentFragment != null) currentWork = currentFragment.work;
        }
        if (currentWork == null || currentFragment == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.menu_btn:
                showMenu();
                break;
            case R.id.like_btn:
                // Liking requires a logged-in user; otherwise the login screen opens.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                } else {

                    // The request sent follows the fragment's current liked flag, so each tap
                    // toggles the like.
                    if (currentFragment.isLiked()) {
                        unlikeWork();
                    } else {
                        likeWork();
                    }
                }
                break;


            // This id routes to refreshList, which opens the create-menu bottom sheet.
            case R.id.make_plan_btn:
                refreshList();
                break;

            case R.id.float_play_btn:
                addToFloatPlayer();
                break;
            case R.id.ivSmallComment:
                // The comment screen receives the work in string form plus a source name.
                Intent cIntent = new Intent(this, CommentKindsActivity.class);
                cIntent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                cIntent.putExtra(Works.class.getSimpleName(), currentWork.toString());
                startActivity(cIntent);
                break;


        }
    }

    // ==================== PoetryListView ====================

    @Override
    public Works findWorks(String workId) {
        return worksCache.get(workId);
    }

    @Override
    public void updateWorks(String workId, Works work) {
        worksCache.put(workId, work);
    }

    @Override
    public void setPlaying(boolean playing, int position) {
        // The like icon changes only when position equals currentPosition, so reports from
        // offscreen pages leave the bar alone.
        if (likeButton != null && position == currentPosition) {
            ToggleIconHelper.setToggleIcon(likeButton, Boolean.TRUE.equals(playing));
        }
    }

    @Override
    public void updateLikeStateFor(Boolean liked, int likeCount) {
        // A null liked is treated as false before delegating to setPlaying.
        setPlaying(liked != null && liked, likeCount);
    }

    @Override
    public void onLikeClick() {
        // Routes through onClick so that the login check and lazy page recovery also apply here.
        onClick(likeButton);
    }

    @Override
    public void setLikeCount(int num) {
        BadgeViewUtils.setBadgeCount(likeCountView, num);
    }

    @Override
    public void setCurrentPosition(int num) {
        // Shows num on the comment count badge; page changes pass the fragment's postCount.
        BadgeViewUtils.setBadgeCount(commentCountView, num);
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getInitialPosition() {
        return initialPosition;
    }

    @Override
    public boolean isLoadingMore() {
        // fromCollect is a boxed Boolean, so null is checked before unboxing.
        return fromCollect != null && fromCollect;
    }

    @Override
    public boolean isEmpty() {
        return fromAuthor;
    }

    @Override
    public void refreshList() {
        // Recovers the fragment and work from the adapter when either is missing, then opens the
        // create-menu sheet for currentWork.
        if (currentFragment == null || currentWork == null) {
            if (pagerAdapter == null) return;
            currentFragment = (PoetryDetailFragment) pagerAdapter.getFragment(currentPosition);
            if (currentFragment != null) currentWork = currentFragment.work;
        }

        new CreateMenuBottomSheet(PoetryVpActivity.this, currentWork)
                .show(getSupportFragmentManager(), "createMenuBottomSheet");
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, an open selection popup on the current page is closed and the touch
        // is consumed, so that first tap only dismisses the popup and reaches neither the buttons
        // nor the pager.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentFragment == null && pagerAdapter != null) {
                currentFragment = (PoetryDetailFragment) pagerAdapter.getFragment(currentPosition);
            }
            if (currentFragment != null && currentFragment.dismissSelectionPopup()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * After the login check, recovers page state if needed and opens the study plan sheet for
     * currentWork.
     */
    public void doPlan(View view) {
        if (CommonUtils2.checkLoginOrRedirect(this)) {
            if (currentFragment == null || currentWork == null) {
                if (pagerAdapter == null) return;
                currentFragment = (PoetryDetailFragment) pagerAdapter.getFragment(currentPosition);
                if (currentFragment != null) currentWork = currentFragment.work;
            }
            StudyPlanSheetDialog dialog = new StudyPlanSheetDialog(this, currentWork);
            dialog.show();
        }
    }


    public void openMenu(View v) {
        showMenu();
    }


    /**
     * Search opens only for a logged-in user; otherwise checkLoginOrRedirect handles the redirect.
     */
    public void goSearch(View view) {
        if (CommonUtils2.checkLoginOrRedirect(this)) {
            startActivity(new Intent(this, SearchAllActivity.class));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On each return to the foreground, the like icon is reapplied from the current fragment,
        // then pages re-render if display settings changed meanwhile.
        if (currentFragment != null) {
            setPlaying(currentFragment.isLiked(), currentPosition);
        }
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("vp_frposition", currentPosition);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener covers changes while started, and the version check catches up on changes
        // made while stopped.
        WorkDisplaySettings.addDisplayChangeListener(displayListener);
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStop() {
        // Unregistered before super so that no settings callback reaches a stopped activity.
        WorkDisplaySettings.removeDisplayChangeListener(displayListener);
        super.onStop();
    }

    private void refreshWorkDisplayIfNeeded() {
        // The check compares version numbers only; any change, of any kind, triggers a full
        // refresh.
        if (displayVersion == WorkDisplaySettings.getSettingsVersion()) {
            return;
        }
        refreshWorkDisplayNow();
    }

    private void refreshWorkDisplayNow() {
        // The version is recorded before the adapter check, so a change seen before the pager
        // exists is not replayed later.
        displayVersion = WorkDisplaySettings.getSettingsVersion();
        if (pagerAdapter == null) {
            return;
        }
        List<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (!(fragment instanceof PoetryDetailFragment)) {
                    continue;
                }
                PoetryDetailFragment detailFragment = (PoetryDetailFragment) fragment;
                // Only the visible page redraws now; the others are marked so that they reload
                // their info later.
                if (detailFragment == currentFragment) {
                    detailFragment.applyWorkTexts();
                } else {
                    detailFragment.resetInfoLoaded();
                }
            }
        }
        // Re-applies texts to currentFragment even if it is no longer in the adapter map; when it
        // is there, it runs twice.
        if (currentFragment != null) {
            currentFragment.applyWorkTexts();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open list panel, then collapses an expanded bottom view, and only
        // then falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listPanel != null && listPanel.getVisibility() == View.VISIBLE) {
                hideListPanel();
                return true;
            }
            // 底部视图展开时，返回键先将其收起而不是退出页面
            if (currentFragment == null) {
                currentFragment = (PoetryDetailFragment) pagerAdapter.getFragment(currentPosition);
            }
            if (currentFragment != null && currentFragment.isBotViewShowing()) {
                currentFragment.resetContentTab();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates one detail fragment per work id and mirrors live fragments into fragmentMap by
     * position, so the activity can reach a page's fragment; entries are added in instantiateItem
     * and removed in destroyItem.
     */
    private class PoetryPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer, Fragment> fragmentMap = new HashMap<>();

        public PoetryPagerAdapter(FragmentManager fm) {
            // Behavior 1 is the resume-only-current-fragment mode, so only the visible page
            // reaches the resumed state.
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its work id, its position and the layout setting through arguments,
            // so it can be recreated from them.
            PoetryDetailFragment fragment = new PoetryDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("workId", workIds.get(position));
            bundle.putInt("position", position);
            bundle.putInt("transLayout", transLayout);
            fragment.setArguments(bundle);
            return fragment;
        }

        public Fragment getFragment(int position) {
            return fragmentMap.get(position);
        }

        public List<Fragment> getFragments() {
            // Returns a copy, so callers can iterate while pages are added or destroyed.
            return new java.util.ArrayList<>(fragmentMap.values());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.e("destroyItem--ssssssssss" + position);
            // The entry is removed before super runs, so getFragment returns null for a destroyed
            // page.
            fragmentMap.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // With no list, the pager has zero pages.
            if (workIds == null) {
                return 0;
            }
            return workIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored from saved state instead of calling getItem, so
            // recording here covers both new and restored pages.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentMap.put(position, fragment);
            return fragment;
        }
    }
}
