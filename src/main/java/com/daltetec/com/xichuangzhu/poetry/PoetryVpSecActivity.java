/*
 * Shows a swipeable pager of poem detail pages, one for each work ID in the launching intent, with
 * a shared toolbar for like, comment, add-to-list, poster sharing and playback that acts on
 * whichever page is current. The pager adapter caches each live fragment by position, so toolbar
 * handlers can reach the current fragment and its Works object. The fields currentPosition,
 * currentFragment and work are shared by all handlers, and when they are null they are filled
 * again from that cache. onCreate must read the intent before bindViews, initVp and
 * setupListOverlay run, because the adapter's page count and first page come from workIds and
 * currentPosition. Display setting changes reach the cached pages in two ways: through a listener
 * registered between onStart and onStop, and through a settings-version check on start and resume.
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
import com.daltetec.com.xichuangzhu.fragment.PoetryDetailSecFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMenuListener;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMoreMenu;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkCollectionHelper;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.BadgeViewUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ChannelDialog;
import com.daltetec.com.xichuangzhu.widget.StudyPlanSheetDialog;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryVpSecActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Settings version last applied to the pages. If it differs from the current version, the
     * pages must re-render because settings changed while no listener was registered.
     */
    private int displayMode = WorkDisplaySettings.getSettingsVersion();
    private ImageView backgroundImage;
    private ViewPager viewPager;
    private PoetryPagerAdapter pagerAdapter;
    private PoetryDetailSecFragment currentFragment;

    private RelativeLayout listOverlay;
    private LinearLayout listContainer;
    private TextView headerText;

    private ImageView shareButton;

    private ImageView addToListButton;
    private ImageView likeButton;

    private ImageView commentButton;

    private TextView fontScaleText;

    private TextView likeCountText;

    private ImageView playerButton;

    private PoetryListFragment listFragment;

    private int currentPosition;

    private Works work;

    public Boolean pageChanged = false;

    /**
     * Position taken from the intent, before any saved state can override it. onCreate uses it as
     * the fallback when restoring.
     */
    public int initialPosition = 0;

    public Boolean fromCollect = false;

    public boolean fromAuthor = false;

    /**
     * Work IDs from the intent's "workList" extra, one pager page per entry. parseWorkId treats
     * the entries as numeric strings.
     */
    private ArrayList<String> workIds;

    private int transLayoutId = 0;

    /**
     * Set once onPageSelected finds a cached fragment for the newly selected page.
     */
    private boolean pageReady = false;

    /**
     * Kept as a field so that onStart adds, and onStop removes, the very same listener instance.
     */
    private final WorkDisplaySettings.DisplayChangeListener displayListener =
            () -> PoetryVpSecActivity.this.refreshWorkDisplayNow();

    /**
     * Background follows the theme. Night mode clears the image. Otherwise the stored POETRYBG
     * index picks from BACKGROUND_IMAGES, and an index past the end leaves the current image
     * unchanged. For example, with 5 images a stored 7 changes nothing.
     */
    private void refreshBackground() {
        if (backgroundImage != null) {
            if (NightModeUtils.isSystemNightOn(this)) {
                backgroundImage.setImageDrawable(null);
                return;
            }
            int poetryBg = AppPrefs.getDefaultedInt(this, "POETRYBG");
            if (poetryBg < PoetryBgActivity.BACKGROUND_IMAGES.length) {
                backgroundImage.setImageResource(PoetryBgActivity.BACKGROUND_IMAGES[poetryBg]);
            }
        }
    }

    /**
     * Taps on the parent call performClick on the child, so onClick receives the child's id and
     * the switch there matches it.
     */
    private void bindClickListener(View target) {
        target.setOnClickListener(this);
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
     * Pulls the current page's fragment from the adapter cache and usually adopts its work. The
     * one exception is when this would replace a work that has a raw body with one that lacks it:
     * if the activity's work is null or lacks a raw body, or the fragment's work has one, the
     * fragment's work is taken. It then fills a missing local id, preferring the fragment's id and
     * falling back to the workIds entry. For example, if the fragment id is 0 and workIds[3] is
     * "1024", a work with id ≤ 0 gets 1024.
     */
    private void syncCurrentWork() {
        if (pagerAdapter == null) {
            return;
        }
        PoetryDetailSecFragment fragment =
                (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
        if (fragment == null) {
            return;
        }
        currentFragment = fragment;
        if (fragment.work != null &&
                (work == null || !work.hasRawBody() || fragment.work.hasRawBody())) {
            work = fragment.work;
        }
        int fragmentWorkId = fragment.work != null ? fragment.work.getLocalWorkId() : 0;
        if (fragmentWorkId <= 0) {
            fragmentWorkId = parseWorkId(currentPosition);
        }
        if (work != null && fragmentWorkId > 0 && work.getLocalWorkId() <= 0) {
            work.setLocalWorkId(fragmentWorkId);
        }
    }

    /**
     * Calls the "unlikeWork" cloud function with the work's object id. Any non-null, error-free
     * result turns the icon and the fragment's liked flag off. The like count only drops by one
     * when the result's succeeded field is TRUE.
     */
    private void unlikeCurrentWork() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callFunction("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    Boolean succeeded = (Boolean) ((Map<?, ?>) object).get("succeeded");
                    ToastUtils.showMessage("取消成功");
                    ToggleIconHelper.setToggleIcon(likeButton, false);
                    currentFragment.liked = false;
                    if (Boolean.TRUE.equals(succeeded)) {
                        currentFragment.onLikesChanged(-1);
                        setLikeCount(currentFragment.likesCount);
                    }
                }
            }
        });
    }

    /**
     * Calls the "likeWork" cloud function. A non-null, error-free result always turns the icon and
     * liked flag on. The count rises only when succeeded is TRUE and existed is not TRUE. For
     * example, succeeded=true with existed=true leaves the count unchanged.
     */
    private void likeCurrentWork() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callFunction("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    Map<?, ?> result = (Map<?, ?>) object;
                    Boolean succeeded = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    boolean newlyLiked = !Boolean.TRUE.equals(existed) && Boolean.TRUE.equals(succeeded);
                    ToggleIconHelper.setToggleIcon(likeButton, true);
                    currentFragment.liked = true;
                    if (Boolean.TRUE.equals(succeeded) && !Boolean.TRUE.equals(existed)) {
                        currentFragment.onLikesChanged(1);
                        setLikeCount(currentFragment.likesCount);
                    }
                }
            }
        });
    }

    /**
     * Creates a new list that already contains the current work. On success it reloads
     * listFragment's lists so the new one appears. An onError call with a null exception shows
     * nothing.
     */
    private void createPoetryList(String listName, boolean isSecret) {
        if (work == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        params.put("name", listName);
        params.put("secret", isSecret);
        PostUtils.createPoetryList(params, new PostUtils.ResultCallback<PoetryList>() {
            @Override
            public void onError(LCException e) {
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(
                            PoetryVpSecActivity.this, e, R.string.addpoeliststring));
                }
            }

            @Override
            public void onSuccess(PoetryList poetryList) {
                ToastUtils.showMessage("加入新诗单成功");
                listFragment.loadPoetryLists();
            }
        }, this);
    }

    /**
     * Logged-out users skip the whole setup, so listOverlay, listContainer and listFragment stay
     * null. Callers such as onKeyDown and showAddToListMenu check listOverlay before using it.
     */
    private void setupListOverlay() {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        listOverlay = findViewById(R.id.list_overlay);
        listContainer = findViewById(R.id.list_container);
        TextView newListButton = findViewById(R.id.tv_new_list);
        listFragment = new PoetryListFragment();
        Bundle args = new Bundle();
        args.putString("user", LCUser.getCurrentUser().toString());
        listFragment.setArguments(args);
        // commitAllowingStateLoss lets this transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_fragment_container, listFragment, "")
                .commitAllowingStateLoss();

        newListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden at once, without the slide-out animation that
                // hideListOverlay plays.
                listOverlay.setVisibility(View.GONE);
                View dialogView = View.inflate(PoetryVpSecActivity.this, R.layout.new_poelist_content, null);
                EditText listNameInput = dialogView.findViewById(R.id.editText);
                ToggleButton secretToggle = dialogView.findViewById(R.id.toggle_secret);
                Dialog dialog = DialogBuilders.createDialogBuilder(PoetryVpSecActivity.this)
                        .setTitle("新建诗单")
                        .setView(dialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is trimmed before both the emptiness check and the
                                // call, so "  a " is sent as "a" and a name made only of spaces is
                                // rejected with a toast.
                                if (TextUtils.isEmpty(listNameInput.getText().toString().trim())) {
                                    ToastUtils.showMessage("请输入诗单名");
                                    return;
                                }
                                createPoetryList(listNameInput.getText().toString().trim(),
                                        secretToggle.isChecked());
                                dialog.dismiss();
                            }
                        }).show();
                // Runs after show(). On large screens the dialog is widened to 90% of the screen
                // width, for example 1600 px becomes 1440 px, and the height wraps its content.
                if (ScreenUtils.isLargeScreen(PoetryVpSecActivity.this) && dialog.getWindow() != null) {
                    dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(PoetryVpSecActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        listOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideListOverlay();
            }
        });
    }

    /**
     * Like and comment go through bindClickListener so their parent views also respond. The other
     * buttons only listen on their own view.
     */
    private void bindViews() {
        headerText = findViewById(R.id.header_text);
        shareButton = findViewById(R.id.btn_edit);

        addToListButton = findViewById(R.id.tv_like);

        likeButton = findViewById(R.id.btn_like);
        commentButton = findViewById(R.id.btn_action_2);
        fontScaleText = findViewById(R.id.btn_action_3);
        likeCountText = findViewById(R.id.tv_like_count);
        playerButton = findViewById(R.id.iv_yuan);
        addToListButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bindClickListener(likeButton);
        bindClickListener(commentButton);
        playerButton.setOnClickListener(this);
    }

    /**
     * Returns 0 for a null list, a position outside 0..size-1, or a non-numeric entry such as
     * "abc". Callers treat any value ≤ 0 as an unknown id.
     */
    private int parseWorkId(int position) {
        if (workIds != null && position >= 0 && position < workIds.size()) {
            try {
                return Integer.parseInt(workIds.get(position));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Syncs first so the menu acts on the visible page's work. Pinyin and font callbacks then
     * reach every cached fragment, not just the current one.
     */
    private void showAddToListMenu() {
        syncCurrentWork();
        if (work == null) {
            return;
        }
        View anchorView = findViewById(R.id.tv_like);
        if (anchorView == null) {
            return;
        }
        PoetryMoreMenu.showMenu(this, anchorView, work, true, new PoetryMenuListener() {
            @Override
            public void onAddToList() {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                }
                // Passing the work id tells the list fragment which work to add to the list the
                // user picks.
                if (listFragment != null) {
                    listFragment.setWorkId(work.getObjectId());
                }
                if (listOverlay != null) {
                    listOverlay.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(PoetryVpSecActivity.this, R.anim.slide_in_right);
                    listContainer.startAnimation(animation);
                }
            }

            @Override
            public void onOpenAnnotation() {
                // Forwards the pager's id list, current position and origin flags along with the
                // fixed arguments.
                WorkDisplaySettings.openDisplayModeDialogWith(
                        PoetryVpSecActivity.this,
                        2,
                        0,
                        "",
                        workIds,
                        currentPosition,
                        fromCollect,
                        fromAuthor
                );
            }

            @Override
            public void onPinyinChanged() {
                // The cast holds because getItem only ever creates PoetryDetailSecFragment
                // instances.
                for (Fragment fragment : pagerAdapter.getFragments()) {
                    ((PoetryDetailSecFragment) fragment).notifyContents();
                }
            }

            @Override
            public void onFontScale(int progress) {
                for (Fragment fragment : pagerAdapter.getFragments()) {
                    ((PoetryDetailSecFragment) fragment).updateFontSize(progress);
                }
            }

            @Override
            public void onFontApplied() {
                for (Fragment fragment : pagerAdapter.getFragments()) {
                    ((PoetryDetailSecFragment) fragment).resetContents();
                }
            }
        });
    }

    /**
     * Needs a loaded work and a logged-in user. checkLoginOrRedirect handles the login case. The
     * work is wrapped in speech content, playback starts, and the floating player is shown.
     */
    private void openFloatPlayer() {
        if (work != null && CommonUtils2.checkLoginOrRedirect(this)) {
            SpeechContent speechContent = new SpeechContent();
            speechContent.setWorks(work);
            SpeechPlayer.startPlayback(this, speechContent);
            showFloatPlayer();
        }
    }

    /**
     * An offscreen limit of 1 keeps one page on each side alive, so the cache holds at most three
     * fragments. The listener is attached after setCurrentItem, so the initial page does not pass
     * through onPageSelected.
     */
    private void initVp() {
        backgroundImage = findViewById(R.id.iv_bg);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new PoetryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.log("PoetryVpSecActivity==onPageScrolled--");
            }

            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
                currentPosition = position;
                currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(position);
                if (currentFragment != null) {
                    work = currentFragment.work;
                    WorkCollectionHelper.saveToCollection(PoetryVpSecActivity.this, work);
                    ToggleIconHelper.setToggleIcon(likeButton, currentFragment.liked);
                    setFontScaleText(currentFragment.postsCount);
                    setLikeCount(currentFragment.likesCount);
                    pageReady = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.log("PoetryVpSecActivity==onPageScrollStateChanged--");
            }
        });
    }

    /**
     * Skips the work when the version is unchanged, so onStart followed by onResume re-renders at
     * most once.
     */
    private void refreshWorkDisplayIfNeeded() {
        if (displayMode == WorkDisplaySettings.getSettingsVersion()) {
            return;
        }
        refreshWorkDisplayNow();
    }

    /**
     * Records the version first, so the change counts as applied even when there is no adapter
     * yet. currentFragment is also notified directly, which covers a reference no longer held in
     * the cache.
     */
    private void refreshWorkDisplayNow() {
        displayMode = WorkDisplaySettings.getSettingsVersion();
        if (pagerAdapter == null) {
            return;
        }
        List<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PoetryDetailSecFragment) {
                    ((PoetryDetailSecFragment) fragment).notifyContents();
                }
            }
        }
        if (currentFragment != null) {
            currentFragment.notifyContents();
        }
    }

    /**
     * Reads the current fragment from the cache again before toggling its bottom bar. pagerAdapter
     * is set in onCreate, so this must not run before that.
     */
    public void refreshFragment(boolean visible) {
        currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
        if (currentFragment != null) {
            currentFragment.toggleBottomBar(visible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vp_poetry_sec);
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor", false);
        // An unchecked cast of the serializable extra. A missing list finishes the activity before
        // any view is bound.
        workIds = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        currentPosition = getIntent().getIntExtra("position", 0);
        transLayoutId = AppPrefs.getDefaultedInt(this, "TRANS_LAYOUT");
        initialPosition = currentPosition;
        if (workIds == null) {
            finish();
            return;
        }
        // After recreation, the saved page index overrides the intent's position, so the pager
        // reopens where the user left off.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("vp_frposition", initialPosition);
        }
        bindViews();
        initVp();
        setupListOverlay();
    }

    /**
     * The overlay is set to GONE only when the animation ends, so the container stays visible
     * while it slides out.
     */
    public void hideListOverlay() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        listContainer.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resyncs from the cache only when currentFragment or work is null. The dialog still opens if
     * the cache has no fragment for the position.
     */
    public void showWorkOptions() {
        if (currentFragment == null || work == null) {
            if (pagerAdapter == null) {
                return;
            }
            currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
            if (currentFragment != null) {
                work = currentFragment.work;
            }
        }
        new ChannelDialog(this, work).show();
    }

    /**
     * A null value is treated as not liked.
     */
    public void updateLikeState(Boolean liked) {
        if (likeButton == null) {
            return;
        }
        ToggleIconHelper.setToggleIcon(likeButton, Boolean.TRUE.equals(liked));
    }

    /**
     * The work is passed to the recording screen as its toString form, under the Works simple
     * class name, together with the channel id.
     */
    public void startRecordAudio(String channelId) {
        if (currentFragment == null || work == null) {
            if (pagerAdapter == null) {
                return;
            }
            currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
            if (currentFragment != null) {
                work = currentFragment.work;
            }
        }
        if (work == null) {
            return;
        }
        Intent recordIntent = new Intent(this, RecordAudioActivity.class);
        recordIntent.putExtra(Works.class.getSimpleName(), work.toString());
        recordIntent.putExtra("channelId", channelId);
        startActivity(recordIntent);
    }

    /**
     * The listener stays registered only while the activity is visible. The check right after it
     * catches changes made while the activity was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WorkDisplaySettings.addDisplayChangeListener(displayListener);
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStop() {
        WorkDisplaySettings.removeDisplayChangeListener(displayListener);
        super.onStop();
    }

    public void setLikeCount(int likeCount) {
        BadgeViewUtils.setBadgeCount(likeCountText, likeCount);
    }

    /**
     * Ignores reports from pages that are not current. For example, a preloaded page 4 reporting
     * while page 3 is shown does not change the badge.
     */
    public void updateLikeCountForPage(int pageIndex, int likeCount) {
        if (pageIndex != currentPosition) {
            return;
        }
        setLikeCount(likeCount);
    }

    /**
     * Triggers the current fragment's content-tap handling after it is fetched again from the
     * cache.
     */
    public void applyFontChange() {
        currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
        if (currentFragment != null) {
            currentFragment.onContentTap();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open list overlay first and consumes the key. The activity only handles
        // back normally when no overlay is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && listOverlay != null && listOverlay.getVisibility() == View.VISIBLE) {
            hideListOverlay();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBackground();
        refreshWorkDisplayIfNeeded();
    }

    /**
     * While the current page has a text selection, each down event is consumed here and never
     * reaches any view. A tap then cannot press toolbar buttons or start paging.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentFragment == null && pagerAdapter != null) {
                currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
            }
            if (currentFragment != null && currentFragment.hasCurrentSelection()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reloads the background because its choice depends on night mode.
     */
    @Override
    public void setDayNightMode(int mode) {
        super.setDayNightMode(mode);
        refreshBackground();
    }

    /**
     * FragmentStatePagerAdapter gives no access to its live fragments, so this adapter keeps its
     * own position-to-fragment map. Entries are added in instantiateItem and removed in
     * destroyItem, so the map only holds pages that are currently alive, including fragments the
     * manager restored.
     */
    private class PoetryPagerAdapter extends FragmentStatePagerAdapter {

        private Map<Integer, Fragment> fragmentCache = new HashMap<>();

        public PoetryPagerAdapter(FragmentManager fm) {
            // behavior 1: only the current page's fragment is resumed
            super(fm, 1);
        }

        /**
         * Only called when no fragment exists for the position. The page receives its work id
         * string and its position as arguments.
         */
        @Override
        public Fragment getItem(int position) {
            PoetryDetailSecFragment fragment = new PoetryDetailSecFragment();
            Bundle args = new Bundle();
            args.putString("workId", workIds.get(position));
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Returns null for any position that is not instantiated at the moment.
         */
        public Fragment getFragment(int position) {
            return fragmentCache.get(position);
        }

        /**
         * Returns a copy, so callers can iterate safely while pages are created or destroyed.
         */
        public List<Fragment> getFragments() {
            return new ArrayList<>(fragmentCache.values());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return workIds == null ? 0 : workIds.size();
        }
    }

    /**
     * The key must match the one onCreate reads back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current page index is written alongside the default saved state.
        outState.putInt("vp_frposition", currentPosition);
    }

    /**
     * Login is required. The work is resynced from the cache only when currentFragment or work is
     * null, and then the study plan sheet opens for it.
     */
    public void doPlan(View view) {
        if (CommonUtils2.checkLoginOrRedirect(this)) {
            if (currentFragment == null || work == null) {
                if (pagerAdapter == null) {
                    return;
                }
                currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
                if (currentFragment != null) {
                    work = currentFragment.work;
                }
            }
            new StudyPlanSheetDialog(this, work).show();
        }
    }

    /**
     * Shows count as a badge on the btn_action_3 view. onPageSelected passes the fragment's
     * postsCount here.
     */
    public void setFontScaleText(int count) {
        BadgeViewUtils.setBadgeCount(fontScaleText, count);
    }

    /**
     * Opens search only for logged-in users.
     */
    public void goSearch(View view) {
        if (CommonUtils2.checkLoginOrRedirect(this)) {
            startActivity(new Intent(PoetryVpSecActivity.this, SearchAllActivity.class));
        }
    }

    /**
     * Resyncs from the cache when needed and ignores the click if no work or fragment is
     * available. Clicks forwarded from parent views arrive with the child's id.
     */
    @Override
    public void onClick(View v) {
        if (currentFragment == null || work == null) {
            if (pagerAdapter == null) {
                return;
            }
            currentFragment = (PoetryDetailSecFragment) pagerAdapter.getFragment(currentPosition);
            if (currentFragment != null) {
                work = currentFragment.work;
            }
        }
        if (work == null || currentFragment == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_like:
                showAddToListMenu();
                break;
            case R.id.btn_edit:
                // Sharing needs login. syncCurrentWork may swap in the fragment's more complete
                // copy of the work before the poster is built.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                }
                syncCurrentWork();
                if (work == null) {
                    return;
                }
                WorkDisplaySettings.shareWorkPoster(this, work);
                break;
            case R.id.btn_like:
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                } else if (currentFragment.liked) {
                    unlikeCurrentWork();
                } else {
                    likeCurrentWork();
                }
                break;
            case R.id.btn_action_2:
                // The comments screen receives the work's toString form and PoetryDetailAct's
                // simple name as its origin.
                Intent intent = new Intent(this, CommentKindsActivity.class);
                intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(), work.toString());
                startActivity(intent);
                break;
            case R.id.iv_yuan:
                openFloatPlayer();
                break;
        }
    }
}
