/*
 * Shows one author's page: a header with name, years and intro, a like toggle, and a two-page
 * pager of works and posts. onCreate picks the data source: when online, loadAuthor fetches the
 * author through a cloud RPC; when offline, the local database record is converted to Authors.
 * Both paths then run bindHeader, checkLikeState and initVp in that order, because the header, the
 * like query and the tab titles all read the author field. Every like or unlike reply ends with a
 * fresh server query, which sets the liked flag that the next click uses to choose between them.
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
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NetworkUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.AuthorPostView;
import com.daltetec.com.xichuangzhu.widget.AuthorWorkView;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the like button and the quote row; both go through onClick, which sends a
 * signed-out user to login before anything else.
 */
public class PoetryAuthorAct2 extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Remote author id from the "authorId" extra, used for the cloud lookup, the offline database
     * lookup and both pager pages.
     */
    private String authorId;
    private AuthorDao authorDao;
    private TextView worksCountView;
    /**
     * Last like state reported by checkLikeState; it stays false until the first reply, so a click
     * before then calls likeAuthor.
     */
    private boolean liked;
    private Authors author;
    /**
     * Set only on the offline path in onCreate; when non-null, the works filter reads its string
     * counts instead of the remote author's numbers.
     */
    private LocalAuthors localAuthor;
    private ImageView likeButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AuthorPostView postView;
    private AuthorWorkView workView;
    /**
     * Page to open first, from the "position" extra; defaults to 0, the works page.
     */
    private int initialPosition = 0;
    private String source = "";
    /**
     * Position chosen in the sort sheet; it starts at 0 to match the setPostType(0) the posts page
     * gets when created.
     */
    private int sortIndex;
    /**
     * Position in the works filter list as it was built at that moment; zero-count kinds are left
     * out, so a position does not stand for a fixed kind.
     */
    private int worksFilterIndex;
    private ImageView menuButton;
    private RelativeLayout quoteLayout;

    /**
     * Asks the cloud function to add the author to the current user's likes, so a signed-in user
     * is required, which onClick ensures. Success, refusal and errors all show a toast and then
     * call checkLikeState, so the icon follows the server's answer rather than the request.
     */
    private void likeAuthor() {
        if (author == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("authorId", author.getObjectId());
        CloudApi.callFunction("likeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    // The reply is read as a map with a Boolean "succeeded" entry.
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean succ = (Boolean) result.get("succeeded");
                    if (succ) {
                        ToastUtils.showMessage("收藏成功");
                        checkLikeState();
                    } else {
                        ToastUtils.showMessage("收藏失败");
                        checkLikeState();
                    }
                }else{
                    ToastUtils.showMessage("收藏失败");
                    checkLikeState();
                }
            }
        });
    }

    /**
     * Fetches the author by remote id; only a successful, non-null result stores the author and
     * builds the page, otherwise a toast is shown and the page stays empty.
     */
    private void loadAuthor(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("authorId", authorId);
        CloudApi.callRpcFunction("getAuthorById2", params, new FunctionCallback<Authors>() {
            @Override
            public void done(Authors t, LCException e) {
                if (e==null&&t!=null){
                    // author must be set before the three calls below, since each of them reads
                    // it.
                    author=t;
                    bindHeader();
                    checkLikeState();
                    initVp();
                } else {
                    ToastUtils.showMessage("加载失败");
                }
            }
        });
    }

    /**
     * Asks whether the signed-in user likes this author and sets both the liked flag and the icon;
     * with no user it returns and changes neither. An error or empty reply shows the not-liked
     * icon but leaves liked as it was.
     */
    private void checkLikeState() {
        if (LCUser.getCurrentUser()==null) return;

        Map<String, String> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("authorId", author.getObjectId());
        CloudApi.callFunction("checkLikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    liked = (Boolean) result.get("liked");
                    if (liked) {
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.author_like));
                    } else {
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.author_like_no));
                    }
                } else {
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.author_like_no));
                }
            }
        });
    }

    /**
     * Fills the header views from author and stores author as the menu button's tag, which
     * openMenu reads.
     */
    private void bindHeader() {
        TextView nameView =findViewById(R.id.author_name);
        TextView intro1View = findViewById(R.id.tv_deputy);
        TextView introView =  findViewById(R.id.tv_intro);
        introView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is null until the text has been laid out, so taps before then do
                // nothing.
                if (introView.getLayout()!=null){
                    // Toggle: a view showing exactly 10 lines counts as collapsed and is expanded
                    // without limit; any other count, say 14 lines once expanded, is capped back
                    // to 10 with an ellipsis. An intro shorter than 10 lines just gets the cap
                    // again, with no visible change.
                    if (introView.getLayout().getLineCount()==10){
                        introView.setMaxLines(Integer.MAX_VALUE);
                    }else {
                        introView.setMaxLines(10);
                        introView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        worksCountView =  findViewById(R.id.tv_works);
        nameView.setText(author.getName());
        // For example dynasty 唐 with years 701 and 762 shows as "[唐] 701 ~ 762".
        intro1View.setText("[" + author.getDynasty() +"] "+ author.getBirth_year() + " ~ " + author.getDeath_year());
        introView.setText(author.getIntro());
        worksCountView.setText("作品 / " + author.getWorksCount());
        menuButton.setTag(author);
    }

    /**
     * Offers two post orders; the chosen position goes straight to setPostType, so 0 and 1 must
     * match what AuthorPostView expects, and the posts tab (tab 1) takes the label as its title.
     * Picking the current choice, or any choice before the posts page exists, only closes the
     * sheet.
     */
    private void showSortMenu() {
        List<String> typeList = new ArrayList<>();
        typeList.add("精选");
        typeList.add("最新");
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(typeList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (postView != null) {
                    if (sortIndex == position) {
                        builder.dismiss();
                        return;
                    }
                    sortIndex = position;
                    postView.setPostType(position);
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    if (tab != null) {
                        TextView tv = tab.getCustomView().findViewById(R.id.tab_title);
                        tv.setText(typeList.get(position));
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Builds the works filter from per-kind counts, leaving out kinds whose count is zero; local
     * counts are strings compared with "0", remote ones are numbers compared with 0. If no kind is
     * left, no sheet is shown.
     */
    private void showWorksCountFilter() {
        List<String> options = new ArrayList<>();
        if (localAuthor != null) {
            if (!"0".equals(localAuthor.getWorks_count())) {
                options.add("全部 " + localAuthor.getWorks_count());
            }
            if (!"0".equals(localAuthor.getWorks_shi_count())) {
                options.add("诗 " + localAuthor.getWorks_shi_count());
            }
            if (!"0".equals(localAuthor.getWorks_ci_count())) {
                options.add("词 " + localAuthor.getWorks_ci_count());
            }
            if (!"0".equals(localAuthor.getWorks_wen_count())) {
                options.add("文 " + localAuthor.getWorks_wen_count());
            }
            if (!"0".equals(localAuthor.getWorks_qu_count())) {
                options.add("曲 " + localAuthor.getWorks_qu_count());
            }
            if (!"0".equals(localAuthor.getWorks_fu_count())) {
                options.add("赋 " + localAuthor.getWorks_fu_count());
            }
        } else if (author!=null) {
            if (author.getWorksCount() != 0) {
                options.add("全部 " + author.getWorksCount());
            }
            if (author.getWorksShiCount() != 0) {
                options.add("诗 " + author.getWorksShiCount());
            }
            if (author.getWorksCiCount() != 0) {
                options.add("词 " + author.getWorksCiCount());
            }
            if (author.getWorksWenCount() != 0) {
                options.add("文 " + author.getWorksWenCount());
            }
            if (author.getWorksQuCount() != 0) {
                options.add("曲 " + author.getWorksQuCount());
            }
            if (author.getWorksFuCount() != 0) {
                options.add("赋 " + author.getWorksFuCount());
            }

        }
        if (options.size()==0){
            return;
        }
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (workView != null) {
                    if (worksFilterIndex == position) {
                        builder.dismiss();
                        return;
                    }
                    worksFilterIndex = position;
                    // The label's first character is the kind passed to filterByKind: "全部 12"
                    // gives "全", "诗 5" gives "诗", so labels must keep the kind as their first
                    // character.
                    String selected = options.get(position).substring(0, 1);
                    workView.filterByKind(selected);
                    // Tab 0 is the works tab; its custom title is replaced by the full label,
                    // count included.
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        TextView tv = tab.getCustomView().findViewById(R.id.tab_title);
                        tv.setText(options.get(position));
                    }
                }
                builder.dismiss();

            }
        });

    }

    /**
     * Reverse of likeAuthor with the same reply handling; it expects a signed-in user and a loaded
     * author, which onClick and a true liked flag imply, since liked only turns true after
     * checkLikeState has read the author.
     */
    private void unlikeAuthor() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("authorId", author.getObjectId());
        CloudApi.callFunction("unlikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean succ = (Boolean) result.get("succeeded");
                    if (succ) {
                        ToastUtils.showMessage("取消收藏成功");
                        checkLikeState();
                    } else {
                        ToastUtils.showMessage("取消收藏失败");
                        checkLikeState();
                    }
                }else{
                    ToastUtils.showMessage("取消收藏失败");
                    checkLikeState();
                }
            }
        });
    }

    /**
     * Builds the pager and tabs only once the author is known, because the works tab title
     * includes the work count.
     */
    private void initVp() {
        viewPager = findViewById(R.id.vp_author);
        tabLayout = findViewById(R.id.xcz_author_tl);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_6b));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_37), getResources().getColor(R.color.color_6b));
        AuthorPagerAdapter adapter = new AuthorPagerAdapter();
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter's titles, so the custom tab views
        // must be attached after this call, not before.
        tabLayout.setupWithViewPager(viewPager);
        // The start page is set on a later pass of the message queue, after this setup has
        // finished, instead of straight after setAdapter.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(initialPosition);
            }
        });
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.createTabView(this, i));
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Only a tap on the works tab while it is already selected opens the filter; the first
            // tap just selects it, and the posts tab triggers nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showWorksCountFilter();
                }
            }
        });
    }

    /**
     * Any click by a signed-out user opens login instead of acting. The like button toggles on the
     * cached liked flag; the quote row passes the author's local id as a string extra.
     */
    @Override
    public void onClick(View v) {
        if (LCUser.getCurrentUser() == null) {
            // 登录
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.author_quote:
                if (author != null) {
                    startActivity(new Intent(this, AuthorQuoteActivity.class).putExtra("authorId", "" + author.getLocalAuthorId()).putExtra("authorName", author.getName()));
                }
                break;
            case R.id.author_like:
                if (liked) {
                    unlikeAuthor();
                } else {
                    likeAuthor();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_author2);

        initialPosition = getIntent().getIntExtra("position", 0);
        source = getIntent().getStringExtra("from");

        LogUtils.e("position==" + initialPosition);

        menuButton = findViewById(R.id.share_btn);

        likeButton = findViewById(R.id.author_like);
        likeButton.setOnClickListener(this);

        quoteLayout = findViewById(R.id.author_quote);
        quoteLayout.setOnClickListener(this);

        authorId = getIntent().getStringExtra("authorId");
        authorDao = new AuthorDao(this);

        // Offline, the page can only be shown if the author is stored locally; otherwise the
        // activity closes.
        if (NetworkUtils.isConnected(this)) {
            loadAuthor();
        } else {
            localAuthor = authorDao.getLocalAuthorByRemoteId(authorId);
            if (localAuthor == null) {
                finish();
                return;
            }
            author = localAuthor.toAuthors();

            bindHeader();
            checkLikeState();
            initVp();
        }
    }
    /**
     * Opens a one-item sheet whose entry opens the wiki page of the Authors object stored as the
     * view's tag, so the header must have been bound first.
     */
    public void openMenu(View view){
        Authors tag = (Authors) view.getTag();
        List<String> options = new ArrayList<>();
        options.add("百科");
        PickerBottomSheet.Builder builder= new PickerBottomSheet.Builder(this);
        builder.showItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position==0){
                    IntentRouter.openWebPage(PoetryAuthorAct2.this, tag.getBaidu_wiki(), null);
                }
                builder.dismiss();

            }
        });
    }

    /**
     * Two fixed pages: position 0 is works, position 1 is posts.
     */
    private class AuthorPagerAdapter extends PagerAdapter {

        /**
         * Builds the custom tab view that initVp attaches; only the works tab keeps its icon.
         */
        public View createTabView(Context context, int position) {

            View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_author, null);
            TextView name = tabView.findViewById(R.id.tab_title);
            name.setText(getPageTitle(position));
            ImageView icon = tabView.findViewById(R.id.tab_icon);
            if (position == 1) {
                icon.setVisibility(View.GONE);
            }
            return tabView;
        }
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * POSITION_NONE makes ViewPager drop and re-create its pages whenever a data change is
         * notified.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.title_author_work) + " " +author.getWorksCount();
            } else {
                return getString(R.string.title_author_post);
            }
        }

        /**
         * Each call creates a fresh page and overwrites workView or postView, so those fields
         * point at the page the pager built last.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                //作品
                AuthorWorkView authorWorkView = new AuthorWorkView(PoetryAuthorAct2.this, authorId);
                workView = authorWorkView;
                // Starts unfiltered with "全", the same kind the "全部" filter label yields.
                workView.filterByKind("全");
                container.addView(authorWorkView);
                return authorWorkView;

            } else {

                AuthorPostView authorPostView = new AuthorPostView(PoetryAuthorAct2.this, authorId);
                postView = authorPostView;
                postView.setPostType(0);
                container.addView(authorPostView);

                return authorPostView;
            }
        }

    }
}
