/*
 * Shows one author's detail page: a header with name, dynasty, lifespan, intro and works count,
 * and a two-page pager of the author's works and posts. onCreate loads the author from the cloud
 * when the network is up, and from the local database when it is not or when the cloud call fails.
 * Either path ends in bindAuthorView, which fills the header, enables the action buttons, queries
 * the like state and builds the pager. The author and localAuthor fields are the state every
 * action reads, so clicks are refused until one of them is set. Like and unlike both end by
 * re-querying the server, so the star icon and the liked flag follow the server's answer.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NetworkUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.AuthorPostView;
import com.daltetec.com.xichuangzhu.widget.AuthorWorkView;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作者详情页，包含诗人或词人信息、作品和发帖等。
 */
public class PoetryAuthorAct extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Single-character kind keys for AuthorWorkView.filterByKind; filter dialog labels begin with
     * one of these (or with 全部), so the first character of a label maps back to a key.
     */
    private static final String FILTER_ALL = "全";
    private static final String FILTER_POETRY = "诗";
    private static final String FILTER_CI = "词";
    private static final String FILTER_WEN = "文";
    private static final String FILTER_QU = "曲";
    private static final String FILTER_FU = "赋";

    // UI Components
    private ImageView avatarView;
    private ImageView likeButton;
    private ImageView searchButton;
    private RelativeLayout quoteLayout;
    /**
     * Assigned in bindHeader, so it stays null until an author has been bound.
     */
    private TextView worksCountView;
    /**
     * Assigned in initVp, which only runs after an author loads; the sort and filter dialogs read
     * tabLayout, so they depend on that having happened.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    
    // Content Views
    private AuthorWorkView workView;
    /**
     * Both page views are assigned by the pager adapter when it builds a page, so each is null
     * until its page exists and is replaced if the pager rebuilds it.
     */
    private AuthorPostView postView;
    
    // Data
    private Authors author;
    /**
     * Non-null only after a successful local database lookup; that lookup also fills author with
     * the result of toAuthors, so both fields are then set.
     */
    private LocalAuthors localAuthor;
    private AuthorDao authorDao;
    /**
     * Remote author id from the intent, used for the cloud call, the local lookup by remote id,
     * both page views and playback.
     */
    private String authorId;
    
    // State
    private boolean liked;
    /**
     * Index of the page to open first, applied in initVp: 0 is works, 1 is posts.
     */
    private int position = 0;
    private String from = "";
    /**
     * Index of the last picked item in the filter dialog, and sortIndex in the sort dialog;
     * picking the same index again only closes the dialog, and both start at 0 to match the first
     * item the pages show at creation.
     */
    private int filterIndex;
    private int sortIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poetry_author);

        // Parse Intent
        position = getIntent().getIntExtra("position", 0);
        from = getIntent().getStringExtra("from");
        LogUtils.e("position==" + position);

        // Find Views
        avatarView = findViewById(R.id.avatar);
        searchButton = findViewById(R.id.search);
        likeButton = findViewById(R.id.like);
        quoteLayout = findViewById(R.id.quote_layout);

        // Set Listeners
        likeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        quoteLayout.setOnClickListener(this);

        // Initially disable interactive elements, will be enabled when data loads.
        setActionsEnabled(false);

        // Read before either load path, because both the cloud call and the local lookup key on
        // it.
        authorId = getIntent().getStringExtra("authorId");
        authorDao = new AuthorDao(this);

        // Offline with no local record, the activity closes at once with no message; online, a
        // failed cloud call still falls back to the local record before giving up.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadAuthorFromServer();
        } else {
            if (!loadLocalAuthor()) {
                finish();
            }
        }
    }

    /**
     * 从服务器加载作者详细信息
     */
    private void loadAuthorFromServer() {
        Map params = new HashMap<>();
        params.put("authorId", authorId);
        CloudApi.callRpc("getAuthorById2", params, new FunctionCallback<Authors>() {
            @Override
            public void done(Authors object, LCException e) {
                // The reply can arrive after the activity is no longer active, so nothing is
                // touched then.
                if (!isActive()) return;

                if (e == null && object != null) {
                    author = object;
                    bindAuthorView();
                } else {
                    // The local record is tried only after the cloud call fails, so a cloud result
                    // always takes precedence.
                    if (!loadLocalAuthor()) {
                        ToastUtils.showMessage("作者信息加载失败");
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 从本地数据库加载作者信息
     */
    private boolean loadLocalAuthor() {
        // Looks the author up by the remote id; on a hit the converted record becomes author so
        // header and pager code only need to read one field.
        localAuthor = authorDao.getLocalAuthorByRemoteId(authorId);
        if (localAuthor != null) {
            author = localAuthor.toAuthors();
            bindAuthorView();
            return true;
        }
        return false;
    }

    /**
     * 检查作者信息是否已成功加载
     */
    private boolean hasAuthorInfo() {
        // True once either load path succeeded; the click handlers check it even though the
        // buttons start disabled.
        return author != null || localAuthor != null;
    }

    /**
     * 加载作者信息后，绑定到UI元素并初始化页面
     */
    private void bindAuthorView() {
        // Order matters: the header must bind before actions are enabled, and refreshLikeState and
        // initVp both read author, which the callers set first.
        bindHeader();
        setActionsEnabled(true);
        refreshLikeState();
        initVp();
    }

    /**
     * Prefers the cloud record's name and falls back to the local one when the first is null or
     * empty; returns "" when neither has a name, so callers never get null.
     */
    private String getAuthorName() {
        if (author != null && !TextUtils.isEmpty(author.getName())) {
            return author.getName();
        }
        if (localAuthor != null && !TextUtils.isEmpty(localAuthor.getName())) {
            return localAuthor.getName();
        }
        return "";
    }

    /**
     * Enable or disable action buttons based on data loading state.
     */
    private void setActionsEnabled(boolean enabled) {
        // Null checks let this run at any point, including before onCreate has found the views.
        if (searchButton != null) {
            searchButton.setEnabled(enabled);
        }
        if (likeButton != null) {
            likeButton.setEnabled(enabled);
        }
        if (quoteLayout != null) {
            quoteLayout.setEnabled(enabled);
        }
    }

    /**
     * 刷新作者信息头部
     */
    private void bindHeader() {
        // Nothing is drawn without an author; every loader sets author before calling
        // bindAuthorView, so this guard only matters for other callers.
        if (author == null) {
            return;
        }
        TextView authorNameView = findViewById(R.id.author_name);
        TextView authorDynastyView = findViewById(R.id.author_dynasty_lifespan);
        final TextView noteView = findViewById(R.id.note);
        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Basic expand/collapse for the note
                if (noteView.getLayout() != null) {
                    // The note toggles between a 10-line cap with an end ellipsis and no cap;
                    // exactly 10 laid-out lines triggers expanding, any other count reapplies the
                    // cap.
                    if (noteView.getLayout().getLineCount() == 10) {
                        noteView.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        noteView.setMaxLines(10);
                        noteView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        
        worksCountView = findViewById(R.id.works_count);

        authorNameView.setText(author.getName());
        // Builds text like "[唐] 701 ~ 762" from dynasty, birth year and death year.
        authorDynastyView.setText("[" + author.getDynasty() + "] " + author.getBirth_year() + " ~ " + author.getDeath_year());
        noteView.setText(author.getIntro());
        worksCountView.setText("作品 / " + author.getWorksCount());
        // The author stored as the avatar's tag is what openMenu later reads back.
        avatarView.setTag(author);
    }

    /**
     * Offers two post orders; the picked index goes straight to postView.setPostType, so 0 means
     * 精选 and 1 means 最新, matching the 0 set when the post page is built.
     */
    private void showSortDialog() {
        final List<String> items = new ArrayList<>();
        items.add("精选");
        items.add("最新");
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (postView != null) {
                    if (sortIndex == i) {
                        builder.dismiss();
                        return;
                    }
                    sortIndex = i;
                    postView.setPostType(i);
                    // Tab 1 is the posts tab; its custom title is replaced with the chosen order's
                    // label.
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    if (tab != null)
                        ((TextView) tab.getCustomView().findViewById(R.id.title_txt)).setText(items.get(i));
                }
                builder.dismiss();
            }
        });
    }

    private void showFilterDialog() {
        final List<String> items = new ArrayList<>();
        // Labels are "kind count" for each kind with a nonzero count; the local record stores
        // counts as strings, so it is compared with "0", while the cloud record's counts are
        // compared as numbers.
        if (localAuthor != null) {
            if (!"0".equals(localAuthor.getWorks_count()))
                items.add("全部 " + localAuthor.getWorks_count());
            if (!"0".equals(localAuthor.getWorks_shi_count()))
                items.add(FILTER_POETRY + " " + localAuthor.getWorks_shi_count());
            if (!"0".equals(localAuthor.getWorks_ci_count()))
                items.add(FILTER_CI + " " + localAuthor.getWorks_ci_count());
            if (!"0".equals(localAuthor.getWorks_wen_count()))
                items.add(FILTER_WEN + " " + localAuthor.getWorks_wen_count());
            if (!"0".equals(localAuthor.getWorks_qu_count()))
                items.add(FILTER_QU + " " + localAuthor.getWorks_qu_count());
            if (!"0".equals(localAuthor.getWorks_fu_count()))
                items.add(FILTER_FU + " " + localAuthor.getWorks_fu_count());
        } else if (author != null) {
            if (author.getWorksCount() != 0)
                items.add("全部 " + author.getWorksCount());
            if (author.getWorksShiCount() != 0)
                items.add(FILTER_POETRY + " " + author.getWorksShiCount());
            if (author.getWorksCiCount() != 0)
                items.add(FILTER_CI + " " + author.getWorksCiCount());
            if (author.getWorksWenCount() != 0)
                items.add(FILTER_WEN + " " + author.getWorksWenCount());
            if (author.getWorksQuCount() != 0)
                items.add(FILTER_QU + " " + author.getWorksQuCount());
            if (author.getWorksFuCount() != 0)
                items.add(FILTER_FU + " " + author.getWorksFuCount());
        }
        // With every count zero there is nothing to pick, so no dialog is shown.
        if (items.size() == 0) return;
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (workView != null) {
                    // filterIndex is a position in this freshly built list, so it only matches the
                    // earlier pick while the list of nonzero kinds stays the same.
                    if (filterIndex == i) {
                        builder.dismiss();
                        return;
                    }
                    filterIndex = i;
                    String kind = items.get(i);
                    // The first character is the kind key: "全部 120" gives "全", matching
                    // FILTER_ALL, and "诗 85" gives "诗", matching FILTER_POETRY.
                    workView.filterByKind(kind.substring(0, 1));
                    // Tab 0 is the works tab; its title shows the full chosen label, count
                    // included.
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null)
                        ((TextView) tab.getCustomView().findViewById(R.id.title_txt)).setText(items.get(i));
                }
                builder.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every button handled here needs a signed-in user; without one the login screen opens and
        // no other branch runs.
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.quote_layout:
                if (!hasAuthorInfo()) {
                    ToastUtils.showMessage("作者信息加载中，请稍候");
                    return;
                }
                // The cloud record supplies its local author id turned into a string; only when
                // author is null is the local record's own id used.
                String authorIdForQuote = author != null ? String.valueOf(author.getLocalAuthorId()) : localAuthor.getId();
                startActivity(new Intent(this, AuthorQuoteActivity.class)
                        .putExtra("authorId", authorIdForQuote)
                        .putExtra("authorName", getAuthorName()));
                break;
            case R.id.like:
                if (!hasAuthorInfo()) {
                    ToastUtils.showMessage("作者信息加载中，请稍候");
                    return;
                }
                // The liked flag comes from the last refreshLikeState reply, so it chooses between
                // the unlike and like requests.
                if (liked) {
                    unlikeAuthor();
                } else {
                    likeAuthor();
                }
                break;
            case R.id.search:
                if (!hasAuthorInfo()) {
                    ToastUtils.showMessage("作者信息加载中，请稍候");
                    return;
                }
                Intent intent = new Intent(this, InnerSearchActivity.class);
                intent.putExtra("type", "作品");
                intent.putExtra("author", getAuthorName());
                startActivity(intent);
                break;
        }
    }

    /**
     * Open up a list dialog with options to open the Baidu wiki page
     *
     * @param v - the view to get the poet from
     */
    public void openMenu(View v) {
        // The tag is the author bound in bindHeader; before loading it is null and the menu does
        // not open.
        final Authors a = (Authors) v.getTag();
        if (a == null) return;
        final List<String> items = new ArrayList<>();
        items.add("百科");
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a single entry, so only index 0 does anything.
                if (position == 0) {
                    // 百科
                    IntentRouter.openWebPage(PoetryAuthorAct.this, a.getBaidu_wiki(), null);
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Open up audio player to hear related works
     *
     * @param v - the view to get the poet from
     */
    public void openAudio(View v) {
        // The login check comes first, then membership; a non-member gets the upgrade prompt
        // instead of playback.
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            return;
        }
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipUpgrade(this, true, 1);
            return;
        }
        String authorName = "";
        if (author != null) {
            authorName = author.getName();
        } else if (localAuthor != null) {
            authorName = localAuthor.getName();
        }
        // The works list is only passed once the works page exists; before that playback gets
        // null.
        List poetries = workView == null ? null : workView.getWorksList();
        PlaybackLauncher.playAuthor(this, authorId, authorName, poetries);

    }

    /**
     * Supplies two pages, works at 0 and posts at 1, each built on demand with the author id and
     * written back into the activity's workView or postView field.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                workView = new AuthorWorkView(PoetryAuthorAct.this, authorId);
                // A new works page starts unfiltered, so it matches filterIndex 0.
                workView.filterByKind(FILTER_ALL);
                view = workView;
            } else {
                postView = new AuthorPostView(PoetryAuthorAct.this, authorId);
                postView.setPostType(0);
                view = postView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            int worksCout = author == null ? 0 : author.getWorksCount();
            if (position == 0) {
                return getString(R.string.titles) + " " + worksCout;
            }
            return getString(R.string.activity);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager rebuild both pages whenever the adapter
            // is notified of a change.
            return POSITION_NONE;
        }

        /**
         * Builds the custom tab header; the down arrow stays only on the works tab, the one whose
         * reselection opens the filter dialog.
         */
        public View createTabView(Context context, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.author_tab_title, null);

            TextView title = view.findViewById(R.id.title_txt);
            // Uses getPageTitle, so the works tab reads like "<titles text> 120" and shows 0 if
            // author is null.
            title.setText(getPageTitle(position));

            ImageView arrow = view.findViewById(R.id.arrow_down);
            if (position == 1)
                arrow.setVisibility(View.GONE);
            return view;
        }
    }

    private void initVp() {
        viewPager = findViewById(R.id.view_page);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.foreground_color));
        tabLayout.setTabTextColors(getResources()
                .getColor(R.color.material_blue_grey_500),
                getResources().getColor(R.color.foreground_color));
        MyPagerAdapter pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates tabs from the adapter, so custom tab views can only be set
        // after it, in the loop below.
        tabLayout.setupWithViewPager(viewPager);
        // Posted so the page switch runs after the adapter and tabs are attached and laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position);
            }
        });

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(pagerAdapter.createTabView(this, i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only reselecting the works tab opens a dialog; reselecting the posts tab does
                // nothing here.
                if (tab.getPosition() == 0) {
                    showFilterDialog();

                }

            }
        });

    }

    private void likeAuthor() {
        // Needs both a signed-in user and a loaded author, since the request sends the user's
        // object id and the author's object id.
        if (LCUser.getCurrentUser() == null || author == null) {
            return;
        }

        Map params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("authorId", author.getObjectId());

        CloudApi.callFunction("likeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // Whatever the outcome, the handler ends by calling refreshLikeState, so the star
                // reflects the server's state rather than the requested one.
                if (e == null && object != null) {
                    Map result = (Map) object;
                    boolean succeeded = (Boolean) result.get("succeeded");
                    if (succeeded) {
                        ToastUtils.showMessage("收藏成功");
                        refreshLikeState();
                    } else {
                        ToastUtils.showMessage("收藏失败");
                        refreshLikeState();
                    }
                } else {
                    ToastUtils.showMessage("收藏失败");
                    refreshLikeState();
                }
            }
        });
    }

    private void unlikeAuthor() {
        // Same guard and parameters as likeAuthor; only the cloud function name and messages
        // differ.
        if (LCUser.getCurrentUser() == null || author == null) {
            return;
        }

        Map params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("authorId", author.getObjectId());

        CloudApi.callFunction("unlikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // Every branch re-queries the like state, as in likeAuthor, so a failed unlike
                // leaves the star as the server reports it.
                if (e == null && object != null) {
                    Map result = (Map) object;
                    boolean succeeded = (Boolean) result.get("succeeded");
                    if (succeeded) {
                        ToastUtils.showMessage("取消收藏成功");
                        refreshLikeState();
                    } else {
                        ToastUtils.showMessage("取消收藏失败");
                        refreshLikeState();
                    }
                } else {
                    ToastUtils.showMessage("取消收藏失败");
                    refreshLikeState();
                }
            }
        });
    }

    private void refreshLikeState() {
        // Without a user or an author no request is sent and the star keeps its current image.
        if (LCUser.getCurrentUser() == null || author == null) {
            return;
        }

        Map params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("authorId", author.getObjectId());

        CloudApi.callFunction("checkLikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // The reply can come after the activity is no longer active, so the button is not
                // touched then.
                if (!isActive()) return;

                if (e == null && object != null) {
                    Map result = (Map) object;
                    // This reply is the only place liked is written, so clicks use the latest
                    // server answer.
                    liked = (Boolean) result.get("liked");
                    if (liked) {
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.star_solid));
                        // A liked star uses the bright orange tint when the system is in night
                        // mode.
                        if (NightModeUtils.isSystemNightOn(PoetryAuthorAct.this))
                            DrawableCompat.setTint(
                                    likeButton.getDrawable(),
                                    getResources().getColor(R.color.bright_orange));
                        else
                            DrawableCompat.setTint(
                                    likeButton.getDrawable(),
                                    getResources().getColor(2131099752));
                    } else {
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.star));
                        DrawableCompat.setTint(
                                likeButton.getDrawable(),
                                getResources().getColor(2131099752));
                    }
                } else {
                    // On an error or empty reply the star is drawn as not liked, but liked keeps
                    // its previous value.
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    DrawableCompat.setTint(
                            likeButton.getDrawable(),
                            getResources().getColor(2131099752));
                }
            }
        });
    }
}
