/*
 * Loads dynasty names from the author database on a background task and turns them into a row of
 * selectable tabs, with "全部" always first. It hosts one liked-works fragment, and the selected tab
 * passes its dynasty to that fragment as a filter. onCreate starts loadDynasties. Its
 * onPostExecute fills dynasties and calls initView, which builds the tabs and then calls
 * showLikeWorks. If the fragment manager has already saved state, adding the fragment is deferred
 * through pendingShowLikeWorks until onResume. The count text in tvEmptyTip is driven by
 * WorksCountLoader, and isEmptyTipShown stops updateCount once the loader's callback has set it.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.me.LikeWorksFragment;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 诗人收藏页：诗人收藏按朝代进行 Tab 分类。
 */
public class AuthorCollectionActivity extends XCZBaseFragmentActivity {

    /**
     * Used to find a fragment that already exists, for example one restored after recreation, so
     * that a second copy is not added.
     */
    private static final String TAG_AUTHOR_LIKE_WORKS = "author_like_works";

    private LinearLayout llDynastyTab;
    private HorizontalScrollView tabScroll;
    private List<String> dynasties = new ArrayList<>();
    private TextView selectedTab;
    private LikeWorksFragment likeWorksFragment;
    private TextView tvEmptyTip;
    /**
     * Set only by the WorksCountLoader callback. Once true, updateCount no longer writes to the
     * tip.
     */
    private boolean isEmptyTipShown;
    private AsyncTask<String, Integer, List<Library>> dynastiesTask;
    /**
     * True when showLikeWorks could not commit because state was already saved. onResume retries
     * it.
     */
    private boolean pendingShowLikeWorks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_col_level_new_style_activity);

        llDynastyTab = findViewById(R.id.ll_dynasty);
        tabScroll = findViewById(R.id.tab);
        tvEmptyTip = findViewById(R.id.tv_empty_tip);
        View btnSearchAuthor = findViewById(R.id.iv_search_author);

        btnSearchAuthor.setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchAuthorActivity.class);
            intent.putExtra("likedOnly", true);
            // The selected tab's text becomes the search's dynasty filter. An empty or "全部" tab
            // sends no dynasty extra, while likedOnly is always sent.
            String dynasty = selectedTab != null && selectedTab.getText() != null
                    ? selectedTab.getText().toString() : "";
            if (!TextUtils.isEmpty(dynasty) && !"全部".equals(dynasty) && !"全部".equals(dynasty.trim()))
                intent.putExtra("dynasty", dynasty);
            startActivity(intent);
        });

        loadDynasties();
    }

    private void loadDynasties() {
        // Cancels an earlier load so its onPostExecute does not also append names to dynasties.
        if (dynastiesTask != null)
            dynastiesTask.cancel(true);

        dynastiesTask = new AsyncTask<String, Integer, List<Library>>() {
            @Override
            protected List<Library> doInBackground(String... params) {
                AuthorDao authorDao = new AuthorDao(AuthorCollectionActivity.this);
                return authorDao.getLibraries();
            }

            @Override
            protected void onPostExecute(List<Library> result) {
                // By the time the query returns, the activity may already be finishing or
                // destroyed.
                if (!isUiAlive())
                    return;
                // A null result closes the screen. An empty list still produces a single "全部" tab.
                if (result == null) {
                    finish();
                } else {
                    dynasties.add("全部");
                    for (Library lib : result) {
                        dynasties.add(lib.getName());
                    }
                    initView();
                }
            }
        };
        dynastiesTask.execute();
    }

    private void initView() {
        if (!isUiAlive())
            return;
        // When tabs already exist, this only makes sure the fragment is shown, so tabs are never
        // inflated twice.
        if (llDynastyTab.getChildCount() > 0) {
            showLikeWorks();
            return;
        }
        for (final String name : dynasties) {
            final TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_label_author, null);
            tab.setText(name);
            // The first tab, "全部", starts selected.
            if (selectedTab == null) {
                tab.setSelected(true);
                selectedTab = tab;
            }
            llDynastyTab.addView(tab);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on a different tab moves the selection to it. Clicking the current
                    // tab keeps the selection but still scrolls and re-sends the dynasty.
                    if (selectedTab == null) {
                        selectedTab = tab;
                        selectedTab.setSelected(true);
                    } else if (selectedTab != tab) {
                        selectedTab.setSelected(false);
                        tab.setSelected(true);
                        selectedTab = tab;
                    }
                    int offset = ScreenUtils.getScreenWidth(AuthorCollectionActivity.this);
                    // Centres the tab on screen. For example, with a 1080 px screen, a tab 200 px
                    // wide and left at 900, toX = 900 - (1080 - 200) / 2 = 460.
                    int toX = tab.getLeft() - (offset - tab.getWidth()) / 2;
                    tabScroll.smoothScrollTo(toX, 0);
                    // Before the fragment exists, a click changes only the selection and the
                    // scroll position.
                    if (likeWorksFragment == null) {
                        return;
                    }
                    // The fragment receives an empty string for the "全部" tab and the tab text for
                    // every other tab.
                    if (name.equals("全部")) {
                        likeWorksFragment.setDynasty("");
                    } else {
                        likeWorksFragment.setDynasty(name);
                    }
                }
            });
        }
        showLikeWorks();
    }

    private void showLikeWorks() {
        if (!isUiAlive())
            return;
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment the manager already holds instead of creating a new one.
        likeWorksFragment = (LikeWorksFragment) fm.findFragmentByTag(TAG_AUTHOR_LIKE_WORKS);
        if (likeWorksFragment != null) {
            pendingShowLikeWorks = false;
            return;
        }
        // commit() after state has been saved throws IllegalStateException, so the add waits for
        // onResume.
        if (fm.isStateSaved()) {
            pendingShowLikeWorks = true;
            return;
        }
        pendingShowLikeWorks = false;
        likeWorksFragment = new LikeWorksFragment();
        Bundle b = new Bundle();
        b.putInt("type", 1);
        likeWorksFragment.setArguments(b);
        fm.beginTransaction()
                .add(R.id.fragment, likeWorksFragment, TAG_AUTHOR_LIKE_WORKS)
                .commit();
    }

    private boolean isUiAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * If the tip is visible and numeric, the shown number drops by one at once (for example "5"
     * becomes 4, and never goes below 0). Text that is not a number is left alone. The count is
     * then reloaded, and the callback sets isEmptyTipShown.
     */
    public void showLikeTip() {
        if (tvEmptyTip != null && tvEmptyTip.getVisibility() == View.VISIBLE) {
            try {
                int current = Integer.parseInt(tvEmptyTip.getText().toString().trim());
                WorksCountLoader.setCountText(tvEmptyTip, Math.max(0, current - 1));
            } catch (NumberFormatException ignored) {
            }
        }
        WorksCountLoader.loadCountInto(this, tvEmptyTip, "LikeAuthor", () -> isEmptyTipShown = true);
    }

    /**
     * Writes the count only while the tip has not yet been marked shown and the caller reports an
     * empty list.
     */
    public void updateCount(int count, boolean isEmpty) {
        if (isEmptyTipShown || !isEmpty) {
            return;
        }
        WorksCountLoader.setCountText(tvEmptyTip, count);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onPostExecute from running against a destroyed activity.
        if (dynastiesTask != null) {
            dynastiesTask.cancel(true);
            dynastiesTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State is no longer saved at this point, so the deferred fragment add can commit.
        if (pendingShowLikeWorks) {
            showLikeWorks();
        }
        // Refreshes the count each time the screen resumes.
        WorksCountLoader.loadCountInto(this, tvEmptyTip, "LikeAuthor", () -> isEmptyTipShown = true);
    }
}
