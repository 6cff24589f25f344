/*
 * Displays one poetry work as a swipeable set of pages (original, remark, appreciation tabs,
 * translation) with a thumbnail strip, and offers like, share, study plan, audio recording,
 * playback and add-to-list actions. onCreate takes the work from the intent, or loads it from the
 * local database or cloud functions. initWorkContent then saves it, builds the local tabs and
 * fetches server tabs. Those are filtered for hidden books and merged, and setupPage finally
 * builds the pager and loads counts and like state. The pages are created once, so
 * appreciationTabs must be final before setupPage runs. contentViews and thumbViews share indexes,
 * and loadToken makes stale like-count replies get dropped.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.aigc.AigcViewHelper;
import com.daltetec.com.xichuangzhu.books.HiddenBookFilter;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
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
import com.daltetec.com.xichuangzhu.utils.WorksLikes;
import com.daltetec.com.xichuangzhu.widget.ChannelDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryContentView;
import com.daltetec.com.xichuangzhu.widget.PoetryImageView;
import com.daltetec.com.xichuangzhu.widget.StudyPlanSheetDialog;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PoetryDetSecActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Ordered appreciation pages. buildAppreciationTabs fills it, mergeAppreciationTabs and the
     * hidden-book filter adjust it, and buildThumbnails reads it once to create pages, so later
     * changes are not shown.
     */
    protected List<AppreciationTab> appreciationTabs = new ArrayList<>();

    private ViewPager viewPager;

    private Works work;

    private PoetryListFragment listFragment;
    private RelativeLayout listDialogPanel;
    private LinearLayout listDialogContent;
    private LinearLayout contentPanel;
    private ImageView noteButton;
    private ImageView recordButton;
    private LinearLayout thumbContainer;

    /**
     * Parallel to thumbViews: the thumb at index i selects pager item i, and initVp stores that
     * index as the thumb's tag.
     */
    private List<PoetryContentView> contentViews = new ArrayList<>();
    private List<PoetryImageView> thumbViews = new ArrayList<>();
    /**
     * Thumb currently highlighted; buildThumbnails starts it at the "original" thumb so the click
     * handler always has one to deselect.
     */
    private PoetryImageView selectedImageView;
    private ImageView backgroundImage;
    private TextView titleView;
    private TextView likesCountView;
    private TextView postCountView;
    private ImageView bottomImage;
    private ImageView likeButton;
    /**
     * Last like state reported by the server callbacks; toggleLike uses it to choose between
     * likeWork and unlikeWork.
     */
    private boolean liked;
    private ImageView coverImage;
    /**
     * Optional intent text passed to the original page and to the annotation display dialog.
     */
    private String review;
    /**
     * Set only when the work had to be loaded instead of shown from the intent; a nonzero value
     * makes setupPage ask the server for the post count instead of using the work's cached count.
     */
    private int localWorkId;
    /**
     * Generation counter for like counts: each local like change bumps it, so a fetch started
     * earlier sees a different token and drops its result.
     */
    private int loadToken;
    /**
     * Settings version last applied to the pages; compared on start and resume to catch changes
     * made while the listener was removed in onStop.
     */
    private int displayVersion = WorkDisplaySettings.getSettingsVersion();
    private ImageView menuButton;
    /**
     * Kept in one final field so that addDisplayChangeListener and removeDisplayChangeListener
     * receive the same object; a fresh method reference each time would be a different instance.
     */
    private final WorkDisplaySettings.DisplayChangeListener displayListener =
            this::refreshWorkDisplayNow;
    /**
     * True while the content panel slides; setPanelVisible ignores requests until the animation
     * ends.
     */
    private boolean animating = false;


    /**
     * Updates the like badge after a confirmed like or unlike. If the work has no cached count, it
     * bumps the token and refetches the total, so only that new fetch may write the badge.
     * Otherwise it bumps the token to void any pending fetch and shows the value
     * WorksLikes.addLikes returns for the delta.
     */
    private void applyLikeChange(int delta) {
        if (work == null || delta == 0) {
            return;
        }
        if (!WorksLikes.hasLikesCount(work)) {
            loadToken++;
            loadLikesCount();
            return;
        }
        loadToken++;
        BadgeViewUtils.setBadgeCount(likesCountView, WorksLikes.addLikes(work, delta));
    }

    private void redrawContentViews() {
        for (PoetryContentView contentView : contentViews) {
            contentView.refreshTitleFormat();
        }
    }

    /**
     * Night mode clears the background image. Otherwise the saved "POETRYBG" index picks an image
     * from PoetryBgActivity.BACKGROUND_IMAGES, and an index at or past the array length leaves the
     * current image in place.
     */
    private void apllyBackground() {
        if (backgroundImage == null) {
            return;
        }
        if (NightModeUtils.isSystemNightOn(this)) {
            backgroundImage.setImageDrawable(null);
        } else {
            int index = AppPrefs.getDefaultedInt(this, "POETRYBG");
            if (index < PoetryBgActivity.BACKGROUND_IMAGES.length) {
                backgroundImage.setImageResource(PoetryBgActivity.BACKGROUND_IMAGES[index]);
            }
        }
    }

    /**
     * On an error or null result nothing changes, so the icon and liked keep their old state. Any
     * other reply resets the icon and liked to unliked, but the count drops only when the server
     * reports succeeded true.
     */
    private void unlikeWork(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e != null || result == null) {
                    return;
                }
                Map<String, Object> data = (Map<String, Object>) result;
                Boolean succeeded = (Boolean) data.get("succeeded");
                ToastUtils.showMessage("取消成功");
                ToggleIconHelper.setToggleIcon(likeButton, false);
                liked = false;
                if (Boolean.TRUE.equals(succeeded)) {
                    applyLikeChange(-1);
                }
            }
        });
    }

    /**
     * Recomputes the pager padding for the work first, then applies the size change to every page.
     * resetFontState passes -1, and PoetryContentView decides what each mode means.
     */
    private void applyFontScale(int resizeMode) {
        if (work != null) {
            WorkDisplaySettings.applyViewPadding(viewPager, work);
        }
        for (PoetryContentView contentView : contentViews) {
            contentView.applyFontSize(resizeMode);
        }
    }

    /**
     * existed means the like was already stored on the server, so only the toast differs and the
     * count is not raised again. The count grows by one only when succeeded is true and existed is
     * not. The icon and liked are set even if neither flag is true.
     */
    private void likeWork(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e != null || result == null) {
                    return;
                }
                Map<String, Object> data = (Map<String, Object>) result;
                Boolean succeeded = (Boolean) data.get("succeeded");
                Boolean existed = (Boolean) data.get("existed");
                if (existed) {
                    ToastUtils.showMessage("已收藏");
                } else if (succeeded) {
                    ToastUtils.showMessage("收藏成功");
                }
                ToggleIconHelper.setToggleIcon(likeButton, true);
                liked = true;
                if (Boolean.TRUE.equals(succeeded) && !Boolean.TRUE.equals(existed)) {
                    applyLikeChange(1);
                }
            }
        });
    }

    /**
     * Creates a list containing this work and named by the user; secret comes from the dialog
     * toggle. It is reached only from the create button wired in setupListPanel after listFragment
     * is assigned, so the success path can reload that fragment's lists.
     */
    private void createPoetryList(String name, boolean secret) {
        if (work == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        params.put("name", name);
        params.put("secret", secret);
        PostUtils.createPoetryList(params,
                new PostUtils.ResultCallback<PoetryList>() {
                    @Override
                    public void onError(LCException e) {
                        if (e != null) {
                            ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(PoetryDetSecActivity.this, e, R.string.tip_error_add_work_to_poetry_list));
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
     * Returns the cloud object id needed by like and unlike, or null after a toast when the work
     * is still loading or has no id; toggleLike stops on null.
     */
    private String getWorkObjectId() {
        if (work == null) {
            ToastUtils.showMessage("作品加载中，请稍后再试");
            return null;
        }
        String workId = work.getObjectId();
        if (TextUtils.isEmpty(workId)) {
            ToastUtils.showMessage("暂无法收藏该作品");
            return null;
        }
        return workId;
    }


    /**
     * Any failure, including an error reply whose null result breaks the cast, is caught and
     * logged. The badge is set only for a positive count, so zero leaves the badge unchanged.
     */
    private void loadPostCount() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callFunction("getPostsCountOfWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                try {

                    Map<String, Object> data = (Map<String, Object>) result;
                    int count = (int) data.get("count");
                    LogUtils.log("count==" + count);
                    if (count > 0) {
                        BadgeViewUtils.setBadgeCount(postCountView, count);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    /**
     * Error replies are ignored; if no work comes back, initWorkContent never runs and the page
     * stays empty.
     */
    private void loadWorkById(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunctionTyped("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works result, LCException e) {
                if (result != null) {
                    work = result;
                    initWorkContent();
                }
            }
        });
    }

    /**
     * Reads the local database on a background thread, then checks the result on the main thread
     * in onPostExecute. If the local copy is missing, it asks the cloud function for the same
     * local id sent as a string, and only a non-null result with no error continues to
     * initWorkContent.
     */
    private void loadWorkByLocalId(int localId) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                CollectionDao collectionDao = new CollectionDao(PoetryDetSecActivity.this);
                work = collectionDao.getWorkById(localId + "");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (work == null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("workLocalId", localId + "");
                    CloudApi.callFunctionTyped("getWorkByLocalId", params, new FunctionCallback<Works>() {
                        @Override
                        public void done(Works result, LCException e) {
                            if (result != null && e == null) {
                                work = result;
                                initWorkContent();
                            }
                        }
                    });
                } else {
                    initWorkContent();
                }
            }
        }.execute();
    }

    /**
     * Visibility becomes GONE only when the slide-down ends, so the panel stays drawn during the
     * animation; animating blocks another toggle until then.
     */
    private void hidePanel() {
        if (contentPanel.getVisibility() == View.GONE) {
            return;
        }
        animating = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentPanel.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentPanel.startAnimation(animation);

    }

    /**
     * Requires a non-null work and runs once the tabs are final. It builds pages and thumbs, then
     * loads post count, like count, list panel and like state. A work loaded by local id gets its
     * post count from the server. A work from the intent shows its cached post count, and only if
     * that is nonzero.
     */
    private void setupPage() {
        initVp();
        if (localWorkId != 0) {
            loadPostCount();
        } else if (work.getPostCount() != 0) {
            BadgeViewUtils.setBadgeCount(postCountView, work.getPostCount());
        }
        loadLikesCount();
        setupListPanel();
        checkLikeStatus();
    }

    /**
     * Local tab order is foreword, AI-supplied tabs, intro, annotation, translation, then master
     * comment, each added only if present. Each local tab records a localKey naming the work field
     * its text came from.
     */
    private void buildAppreciationTabs() {
        if (!TextUtils.isEmpty(work.getForeword())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getString(R.string.zhu_xi);
            tab.localContent = work.getForeword();
            tab.localKey = "foreword";
            appreciationTabs.add(tab);
        }
        WorkBodyAiClient.addAppreciationTabs(this, appreciationTabs, work);
        if (!TextUtils.isEmpty(work.getIntro())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getString(R.string.proface);
            tab.localContent = work.getIntro();
            tab.localKey = "intro";
            appreciationTabs.add(tab);
        }
        AppreciationTab annotationTab = WorkBodyAiClient.buildAnnotationTab(this, work);
        if (annotationTab != null) {
            appreciationTabs.add(annotationTab);
        }
        AppreciationTab translationTab = WorkBodyAiClient.buildTranslationTab(this, work);
        if (translationTab != null) {
            appreciationTabs.add(translationTab);
        }
        if (!TextUtils.isEmpty(work.getMasterComment())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getString(R.string.comment);
            tab.localContent = work.getMasterComment();
            tab.localKey = "masterComment";
            appreciationTabs.add(tab);
        }
    }

    /**
     * Clicking a thumb highlights it and jumps without smooth scrolling to the page stored in its
     * tag; a click on the selected thumb does nothing. The adapter reuses the prebuilt views:
     * instantiateItem adds the stored view and returns that same view, which is why
     * isViewFromObject can compare identity.
     */
    private void initVp() {
        WorkDisplaySettings.applyViewPadding(viewPager, work);
        buildThumbnails();
        for (int i = 0; i < thumbViews.size(); i++) {
            final PoetryImageView thumb = thumbViews.get(i);
            thumb.setTag(i);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedImageView == thumb) {
                        return;
                    }
                    selectedImageView.setPoSelect(false);
                    thumb.setPoSelect(true);
                    selectedImageView = thumb;
                    viewPager.setCurrentItem((int) thumb.getTag(), false);
                }
            });
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView(((View) object));
            }

            @Override
            public int getCount() {
                return contentViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                container.addView(contentViews.get(i));
                return contentViews.get(i);
            }
        });

    }

    /**
     * Returns early for signed-out users and leaves listDialogPanel null; onAddToList calls this
     * again after its own login check. The fragment commit allows state loss and its exceptions
     * are swallowed, so the page still opens if the commit fails.
     */
    private void setupListPanel() {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        listDialogPanel = findViewById(R.id.list_dialog_panel);
        listDialogContent = findViewById(R.id.list_dialog_content);
        TextView createButton = findViewById(R.id.create_poetry_list);
        listFragment = new PoetryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user", LCUser.getCurrentUser().toString());
        listFragment.setArguments(bundle);
        listFragment.setWorkId(work.getObjectId());
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, listFragment, "").commitAllowingStateLoss();
        } catch (Exception ignored) {
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listDialogPanel.setVisibility(View.GONE);

                final View v = View.inflate(PoetryDetSecActivity.this, R.layout.dlg_create_poetry_list, null);
                final EditText editText = v.findViewById(R.id.et_for_confirm);
                final ToggleButton priToggle = v.findViewById(R.id.open_status_toggle);
                // The positive button creates the list only for a non-empty trimmed name; a blank
                // name just shows a prompt.
                Dialog dialog = DialogBuilders.createDialogBuilder(PoetryDetSecActivity.this).setTitle("新建诗单").
                        setView(v).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    createPoetryList(editText.getText().toString().trim(), priToggle.isChecked());
                                    dialogInterface.dismiss();
                                } else {
                                    ToastUtils.showMessage("请输入诗单名");
                                }
                            }
                        }).show();
                // On large screens the dialog takes 90% of the screen width, e.g. 1600 px gives
                // 1440 px, with height wrapping its content.
                if (ScreenUtils.isLargeScreen(PoetryDetSecActivity.this) && dialog.getWindow() != null) {
                    dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(PoetryDetSecActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }

            }
        });

        listDialogPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideListPanel();
            }
        });
    }

    /**
     * Builds pages and thumbs in one order: original, remark, each appreciation tab, translation.
     * For 4 tabs that gives 7 pages, numbered 0 original, 1 remark, 2 to 5 tabs and 6 translation.
     * Each thumb is a 40 dp square with a 20 dp right margin, and only the first starts selected.
     */
    private void buildThumbnails() {
        int width = ScreenUtils.dpToPx(this, 40);
        int gap = ScreenUtils.dpToPx(this, 20);
        PoetryContentView content;
        PoetryImageView thumb;
        LinearLayout.LayoutParams lp;

        content = new PoetryContentView(this, getString(R.string.the_original), work, review);
        contentViews.add(content);
        thumb = new PoetryImageView(this, getString(R.string.the_original));
        lp = new LinearLayout.LayoutParams(width, width);
        lp.rightMargin = gap;
        thumb.setPoSelect(true);
        selectedImageView = thumb;
        thumbContainer.addView(thumb, lp);
        thumbViews.add(thumb);

        content = new PoetryContentView(this, getString(R.string.remark), work);
        contentViews.add(content);
        thumb = new PoetryImageView(this, getString(R.string.remark));
        lp = new LinearLayout.LayoutParams(width, width);
        lp.rightMargin = gap;
        thumbContainer.addView(thumb, lp);
        thumbViews.add(thumb);

        for (AppreciationTab tab : appreciationTabs) {
            content = new PoetryContentView(this, tab.title, work, tab);
            contentViews.add(content);
            thumb = new PoetryImageView(this, tab.title);
            lp = new LinearLayout.LayoutParams(width, width);
            lp.rightMargin = gap;
            thumbContainer.addView(thumb, lp);
            thumbViews.add(thumb);
        }

        content = new PoetryContentView(this, getString(R.string.translation), work);
        contentViews.add(content);
        thumb = new PoetryImageView(this, getString(R.string.translation));
        lp = new LinearLayout.LayoutParams(width, width);
        lp.rightMargin = gap;
        thumbContainer.addView(thumb, lp);
        thumbViews.add(thumb);
        
    }

    /**
     * Needs a signed-in user and a loaded work. A failed check shows the unliked icon but leaves
     * liked as it was.
     */
    private void checkLikeStatus() {
        if (LCUser.getCurrentUser() == null || work == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("workId", work.getObjectId());
        CloudApi.callFunction("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null && result != null) {
                    Map<String, Object> data = (Map<String, Object>) result;
                    liked = (Boolean) data.get("liked");
                    ToggleIconHelper.setToggleIcon(likeButton, Boolean.TRUE.equals(liked));
                } else {
                    ToggleIconHelper.setToggleIcon(likeButton, false);
                }
            }
        });
    }

    /**
     * Fetches the total like count, caches it in the work under "likesCount" and shows it on the
     * badge.
     */
    private void loadLikesCount() {
        // results from an outdated request are ignored
        final int token = loadToken;
        WorksLikes.fetchLikesCount(work, new WorksLikes.LikesCallback() {
            @Override
            public void onLikesCount(int totalLikesCount) {
                // Also dropped when the activity is finishing, so a late reply does not touch a
                // closing screen.
                if (token != loadToken || isFinishing()) {
                    return;
                }
                if (work != null) {
                    work.put("likesCount", totalLikesCount);
                }
                BadgeViewUtils.setBadgeCount(likesCountView, totalLikesCount);
            }
        });
    }

    /**
     * Passes the work as its string form under the same key that onCreate reads back with
     * CloudApi.fromJson, along with the given channel id.
     */
    private void openRecordAudio(String bgId) {
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), work.toString());
        intent.putExtra("channelId", bgId);
        startActivity(intent);
    }

    /**
     * Reapplies the typeface on every page, then recomputes padding and sizes with mode -1.
     */
    private void resetFontState() {
        for (PoetryContentView contentView : contentViews) {
            contentView.applyTypeface();
        }
        applyFontScale(-1);
    }

    /**
     * Local tabs must be built before the server fetch, because mergeAppreciationTabs matches
     * server tabs against them.
     */
    private void initWorkContent() {
        WorkCollectionHelper.saveToCollection(this, work);
        buildAppreciationTabs();
        loadWorkAccessories(work.getObjectId());
    }


    /**
     * Unlike hidePanel, this makes the panel visible before the slide-up starts so the animation
     * is seen; the end listener only clears animating and repeats the visibility.
     */
    private void showPanel() {
        if (contentPanel.getVisibility() == View.VISIBLE) {
            return;
        }
        animating = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentPanel.setVisibility(View.VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentPanel.setVisibility(View.VISIBLE);
        contentPanel.startAnimation(animation);
    }

    /**
     * Fills a missing or non-positive local id from the intent's "workId" extra; runs before
     * sharing and before the menu, which read that id.
     */
    private void ensureLocalWorkId() {
        if (work == null || work.getLocalWorkId() > 0) {
            return;
        }
        int intentId = getIntent().getIntExtra("workId", 0);
        if (intentId > 0) {
            work.setLocalWorkId(intentId);
        }
    }

    /**
     * Redraws only when the shared settings version moved since the last redraw.
     */
    private void refreshWorkDisplayIfNeeded() {
        if (displayVersion == WorkDisplaySettings.getSettingsVersion()) {
            return;
        }
        refreshWorkDisplayNow();
    }

    /**
     * Records the version before redrawing, so a following onStart and onResume pair does not
     * redraw twice.
     */
    private void refreshWorkDisplayNow() {
        displayVersion = WorkDisplaySettings.getSettingsVersion();
        redrawContentViews();
    }


    /**
     * Requires login, which may redirect, then hands the work to the speech player and shows the
     * floating player.
     */
    private void openFloatPlayer() {
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            return;
        }
        SpeechContent content = new SpeechContent();
        content.setWorks(work);
        SpeechPlayer.play(this, content);
        showFloatPlayer();
    }

    /**
     * Signed-out users go to login; otherwise the current liked flag picks unlike or like for the
     * work's object id.
     */
    public void toggleLike() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String workId = getWorkObjectId();
        if (workId == null) {
            return;
        }
        if (liked) {
            unlikeWork(workId);
        } else {
            likeWork(workId);
        }
    }

    /**
     * Asks the server for extra tabs; "tr" is true when the app text mode is "2". On a reply, book
     * ids from local and server tabs are collected into one set and their hidden states fetched
     * once. Hidden entries are then removed from both lists before merging. A parse failure or
     * empty reply filters only the local tabs. Both paths go on to setupPage.
     */
    protected void loadWorkAccessories(String workId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("workId", workId);
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        CloudApi.callFunction("getWorkAccessoriesFromBookArticle", params, new FunctionCallback() {
            @Override
            public void done(Object rpc, LCException e) {
                if (rpc != null) {
                    try {
                        final List<AppreciationTab> tabs = AppreciationTab.fromRpc(rpc);
                        Set<String> bookIds = HiddenBookFilter.collectTabBookIds(appreciationTabs);
                        bookIds.addAll(HiddenBookFilter.collectTabBookIds(tabs));
                        HiddenBookFilter.fetchHiddenStates(bookIds, () -> {
                            // The hidden-state reply can arrive after the user leaves; building
                            // pages then is skipped.
                            if (isFinishing()) {
                                return;
                            }
                            HiddenBookFilter.removeHiddenEntries(appreciationTabs);
                            HiddenBookFilter.removeHiddenEntries(tabs);
                            mergeAppreciationTabs(tabs);
                        });
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        HiddenBookFilter.loadAndFilterTabs(appreciationTabs, () -> PoetryDetSecActivity.this.setupPage());
                    }
                } else {
                    HiddenBookFilter.loadAndFilterTabs(appreciationTabs, () -> PoetryDetSecActivity.this.setupPage());
                }
            }
        });
    }

    /**
     * On each press, if the current page had a text selection, dismissing it consumes the touch so
     * it does not also act on the view beneath. Errors, such as an index with no page yet, are
     * logged and normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                if (contentViews.get(viewPager.getCurrentItem()).dismissSelection()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * View click entry that routes to toggleLike.
     */
    public void doCollect(View view) {
        toggleLike();
    }

    /**
     * Requires login, which may redirect, and a loaded work before opening the study plan sheet.
     */
    public void doPlan(View view) {
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
           return;
        }
        if(work==null){
            return;
        }
        new StudyPlanSheetDialog(this,work).show();

    }

    /**
     * Requires a signed-in user and a loaded work; the local id is completed before building the
     * share poster.
     */
    public void doShare(View view) {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (work == null) {
            return;
        }
        ensureLocalWorkId();
        WorkDisplaySettings.shareWorkPoster(this, work);
    }

    /**
     * hide true slides the panel down, false slides it up; both are ignored while a slide is
     * running.
     */
    public void setPanelVisible(boolean hide) {
        if (animating) {
            return;
        }
        if (hide) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    /**
     * Slides only the content down and hides the whole panel when that ends, so the dim backdrop
     * stays until the animation finishes.
     */
    public void hideListPanel() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listDialogPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        listDialogContent.startAnimation(animation);
    }

    /**
     * For each server tab, the first local tab it matches takes its entries and key, and that
     * server tab is dropped. Unmatched server tabs are appended after all local ones. Example:
     * local [foreword, intro] with server [intro2, extra], where intro2 matches intro, gives
     * [foreword, intro with intro2 entries, extra]. Iterator.remove allows dropping while
     * iterating.
     */
    protected void mergeAppreciationTabs(List<AppreciationTab> serverTab) {
        if (serverTab == null || serverTab.size() == 0) {
            setupPage();
            return;
        }
        Iterator<AppreciationTab> serverTabIterator = serverTab.iterator();
        while (serverTabIterator.hasNext()) {
            AppreciationTab rpcTab = serverTabIterator.next();
            for (AppreciationTab localTab : appreciationTabs) {
                if (rpcTab.matchesLocal(localTab)) {
                    localTab.entries = rpcTab.entries;
                    localTab.key = rpcTab.localKey;
                    serverTabIterator.remove();
                    break;
                }
            }
        }
        if (serverTab.size() > 0) {
            appreciationTabs.addAll(serverTab);
        }
        setupPage();
    }

    /**
     * Requires login, which may redirect, before opening search.
     */
    public void goSearch(View view) {
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
           return;
        }
        startActivity(new Intent(this, SearchAllActivity.class));
    }

    /**
     * The note button opens the channel dialog. Recording needs a signed-in user and uses a fixed
     * channel id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.note_and_writing) {
            new ChannelDialog(this, work).show();
        } else if (id == R.id.record_audio) {
            if (LCUser.getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                openRecordAudio("56ebd9e57db2a20052ff4c96");
            }
        }
    }

    /**
     * The intent's "workId" wins; otherwise the work's own local id is used. A work with
     * displayable text is shown at once. Otherwise a positive id loads from the local database,
     * e.g. intent 0 and work id 57 loads local 57, and no positive id loads by the "objectId"
     * extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_det_sec);

        titleView = findViewById(R.id.title);
        titleView.setVisibility(View.GONE);
        coverImage = findViewById(R.id.cover_image);
        likeButton = findViewById(R.id.like_button);
        bottomImage = findViewById(R.id.playing);
        postCountView = findViewById(R.id.playpage_post_count);
        likesCountView = findViewById(R.id.like_count);
        backgroundImage = findViewById(R.id.background_image);
        viewPager = findViewById(R.id.viewpage);
        contentPanel = findViewById(R.id.content_panel);
        thumbContainer = findViewById(R.id.icon_layout);
        noteButton = findViewById(R.id.note_and_writing);
        recordButton = findViewById(R.id.record_audio);
        menuButton = findViewById(R.id.menu);
        noteButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // The supplier returns the work at click time, so clicks after an async load see the
        // loaded work.
        AigcViewHelper.bindActivityWorksClick(this, findViewById(R.id.write_zan),
                new AigcViewHelper.WorksSupplier() {
                    @Override
                    public Works getWorks() {
                        return work;
                    }
                });

        review = getIntent().getStringExtra("review");
        int intentWorkId = getIntent().getIntExtra("workId", 0);
        work = (Works) CloudApi.fromJson(getIntent().getStringExtra(Works.class.getSimpleName()));
        int workId = intentWorkId;
        if (work != null && workId <= 0) {
            workId = work.getLocalWorkId();
        }
        if (work != null && work.hasDisplayableText()) {
            initWorkContent();
        } else {
            localWorkId = workId;
            if (localWorkId <= 0) {
                loadWorkById(getIntent().getStringExtra("objectId"));
            } else {
                loadWorkByLocalId(localWorkId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Back first closes an open list panel and consumes the key; otherwise normal back handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && listDialogPanel != null&&listDialogPanel.getVisibility() == View.VISIBLE) {
            hideListPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reapplies the background and sets the like icon from the work's own liked flag, then catches
     * display changes made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        apllyBackground();
        if (work != null) {
            ToggleIconHelper.setToggleIcon(likeButton, work.isLiked());
        }
        refreshWorkDisplayIfNeeded();
    }

    /**
     * The listener redraws on live changes while started; the version check covers changes made
     * while stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WorkDisplaySettings.addDisplayChangeListener(displayListener);
        refreshWorkDisplayIfNeeded();
    }

    /**
     * Unregisters before super so no redraw arrives after the activity stops.
     */
    @Override
    protected void onStop() {
        WorkDisplaySettings.removeDisplayChangeListener(displayListener);
        super.onStop();
    }

    /**
     * The background depends on night mode, so it is reapplied after each mode switch.
     */
    @Override
    public void setDayNightMode(int nightModeState) {
        super.setDayNightMode(nightModeState);
        apllyBackground();
    }

    public void openAudio(View v) {
        openFloatPlayer();
    }

    /**
     * Needs a loaded work. Add to list builds the list panel lazily for users who signed in after
     * setupPage skipped it, then slides its content up.
     */
    public void openMenu(View view) {
        if (work == null) {
            return;
        }
        ensureLocalWorkId();
        PoetryMoreMenu.showMenu(this, view, work, true, new PoetryMenuListener() {
            @Override
            public void onAddToList() {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryDetSecActivity.this, LoginActivity.class));
                    return;
                }
                if (listDialogPanel == null || listDialogContent == null) {
                    setupListPanel();
                }
                listDialogPanel.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(PoetryDetSecActivity.this, R.anim.slide_up);
                listDialogContent.startAnimation(animation);
            }

            @Override
            public void onFontApplied() {
                resetFontState();
            }

            @Override
            public void onFontScale(int resizeMode) {
                applyFontScale(resizeMode);
            }

            @Override
            public void onOpenAnnotation() {
                WorkDisplaySettings.openDisplayModeDialogWith(PoetryDetSecActivity.this, 1, work.getLocalWorkId(),
                        review, null, 0, Boolean.FALSE, false);
            }

            @Override
            public void onPinyinChanged() {
                redrawContentViews();
            }
        });
    }

    /**
     * Sends the work's string form under the key onCreate parses, with the caller named in "from".
     */
    public void openNoteAndWriting(View view) {
        final Intent intent = new Intent(this, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), work.toString());
        startActivity(intent);
    }

    /**
     * Flips the panel from its current visibility; the request is ignored while a slide is
     * running.
     */
    public void toggleContentPanel() {
        if (contentPanel.getVisibility() == View.GONE) {
            setPanelVisible(false);
        } else {
            setPanelVisible(true);
        }
    }
}
