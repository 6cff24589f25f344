/*
 * Shows a swipeable pager of book article pages, one BookArticleFragment for each id in the
 * articleIds intent extra, and every page shares the intent's key and title. The inner adapter
 * records each instantiated fragment by position. That lets the activity reach the current page
 * for speech playback and touch handling, and every live page for purchase reloads and font
 * refreshes. A display-settings version number, plus a listener registered between onStart and
 * onStop, keeps pages in step with settings changed elsewhere. The public loadingDialog is shown
 * on create, and each fragment reads it and dismisses it when its article arrives.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMenuListener;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMoreMenu;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookArticleActivity extends BookBuyBaseAct {
    private ViewPager viewPager;
    private ArticlePagerAdapter pagerAdapter;
    private List<String> articleIds;
    private int position;
    private String key, title;
    public LoadingDialog loadingDialog;
    private ImageView coverIcon;
    private ImageView audioButton;
    private String workId;
    /**
     * Settings version the pages were last drawn with; refreshWorkDisplayIfNeeded compares it with
     * the current version and skips the redraw when they match.
     */
    private int displayVersion = WorkDisplaySettings.getSettingsVersion();
    /**
     * Held in a final field so the same instance is passed both to addDisplayChangeListener and to
     * removeDisplayChangeListener.
     */
    private final WorkDisplaySettings.DisplayChangeListener displayListener = () -> refreshWorkDisplayNow();

    /**
     * Opens the limited menu anchored on the audio button. Only the font-size and font-choice
     * callbacks act, and each redraws all live pages with level -1 so they re-read the saved text
     * size.
     */
    private void showFontMenu() {
        PoetryMoreMenu.showLimitedMenu(this, audioButton, new PoetryMenuListener() {
            @Override
            public void onOpenAnnotation() {
            }

            @Override
            public void onPinyinChanged() {
            }

            @Override
            public void onFontScale(int level) {
                refreshFragments(-1);
            }

            @Override
            public void onFontApplied() {
                refreshFragments(-1);
            }

            @Override
            public void onAddToList() {
            }
        });
    }

    /**
     * Checks login first and then membership, and a non-member gets the upgrade prompt instead.
     * The article to play is taken from the page now on screen, looked up through the adapter's
     * position map.
     */
    private void startSpeech() {
        //判断登录
        if (!CommonUtils2.checkLoginOrRedirect(this))
            return;
        //判断会员
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipUpgrade(this, true, 1);
            return;
        }
        SpeechContent speech = new SpeechContent();

        BookArticleFragment fragment = (BookArticleFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
        speech.setArticle(fragment.getArticle());
        SpeechPlayer.startPlayback(this, speech);
        showFloatPlayer();
    }

    /**
     * Runs after a purchase: every live page is marked bought and refetches its article, so its
     * buy button hides once the reply is drawn. The dialog is shown for a fixed second, and each
     * fragment's load callback may close it sooner.
     */
    private void reloadArticles() {
        showLoading();
        for (Fragment fragment : pagerAdapter.getAllFragments()) {
            if (fragment instanceof BookArticleFragment) {
                BookArticleFragment f = (BookArticleFragment) fragment;
                f.setBought(true);
                f.loadArticle();
            }
        }
    }
    /**
     * Pages that are not currently instantiated are absent from the map; when such a page is built
     * it goes through initData, which draws at level -1 and so reads the saved size.
     */
    private void refreshFragments(int level) {
        for (Fragment fragment : pagerAdapter.getAllFragments()) {
            if (fragment instanceof BookArticleFragment) {
                ((BookArticleFragment) fragment).refreshContent(level);
            }
        }
    }

    private void initView() {
        viewPager = findViewById(R.id.book_viewpager);
        pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Setting the item after the adapter is attached opens the pager on the page chosen by the
        // intent or restored from saved state.
        viewPager.setCurrentItem(position);
        audioButton = findViewById(R.id.ll_audio);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontMenu();
            }
        });
    }

    /**
     * Called from onStart and onResume to catch settings changes made while the listener was
     * unregistered.
     */
    private void refreshWorkDisplayIfNeeded() {
        if (displayVersion == WorkDisplaySettings.getSettingsVersion()) return;
        refreshWorkDisplayNow();
    }

    private void refreshWorkDisplayNow() {
        displayVersion = WorkDisplaySettings.getSettingsVersion();
        refreshFragments(-1);
    }


    /**
     * A press that only closes an open text-selection menu on the current page is consumed, so it
     * does not also reach the views beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            BookArticleFragment fragment = (BookArticleFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null && fragment.closeSelectionIfShowing()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showLoading() {
        loadingDialog.show();
        // Dismissal is posted to the pager view, so it runs on the main thread after 1000 ms.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 1000);
    }

    @Override
    public void onPurchased() {
        super.onPurchased();
        // Skips the reload if a purchase callback arrives before onCreate has built the adapter
        // and the dialog.
        if (pagerAdapter != null && loadingDialog != null) {
            reloadArticles();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_article_act);
        // Resets the global playing flag; fragments refetch their article whenever this flag is
        // set.
        AppConstants.isPlaying = false;
        key = getIntent().getStringExtra("key");
        title = getIntent().getStringExtra("title");
        articleIds = getIntent().getStringArrayListExtra("articleIds");
        position = getIntent().getIntExtra("position", 0);
        if (savedInstanceState != null) {
            // On recreation the saved pager position wins, and the intent's position is the
            // fallback.
            position = savedInstanceState.getInt("book_vp_position", position);
        }
        workId = getIntent().getStringExtra("workId");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initView();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Falls back to the launch position when the pager was never created.
        outState.putInt("book_vp_position", viewPager != null ? viewPager.getCurrentItem() : position);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WorkDisplaySettings.addDisplayChangeListener(displayListener);
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStop() {
        // Unregistered here to mirror onStart, so settings changes do not redraw a stopped
        // activity.
        WorkDisplaySettings.removeDisplayChangeListener(displayListener);
        super.onStop();
        AppConstants.isPlaying = false;
    }

    /**
     * Click handler that takes the clicked View and only forwards to startSpeech.
     */
    public void openAudio(View view) {
        startSpeech();
    }

    /**
     * FragmentPagerAdapter keeps page fragments in the FragmentManager; this map also tracks which
     * ones the pager currently holds, keyed by position.
     */
    private class ArticlePagerAdapter extends FragmentPagerAdapter {
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The base adapter calls this only when no fragment exists yet for the position. Each page
         * gets its article id plus the shared key and title as arguments.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new BookArticleFragment();
            Bundle bundle = new Bundle();
            String id = articleIds.get(position);
            bundle.putString("articleId", id);
            bundle.putString("key", key);
            bundle.putString("title", title);
            fragment.setArguments(bundle);
            return fragment;
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry on destroy limits the map to pages the pager still holds.
            fragments.remove(Integer.valueOf(position));
            super.destroyItem(container, position, object);
        }

        public List<Fragment> getAllFragments() {
           // Returns a copy, so callers iterate a snapshot that later adds or removes cannot
           // disturb.
           return new ArrayList<>(fragments.values());
        }


        @Override
        public int getCount() {
            return articleIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base call may hand back a fragment restored by the FragmentManager instead of a
            // new one from getItem, so recording it here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}
