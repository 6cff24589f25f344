/*
 * Shows one poetry work as a horizontal pager of content pages, with a matching row of selector
 * icons in a bottom bar, inside a PoetryVpSecActivity host. On view creation it reads the work's
 * local id and page position from its arguments. It loads the work from the local collection
 * database on a background task and falls back to a cloud RPC when the work is not found. It then
 * saves the work to the collection, builds local appreciation tabs, fetches remote accessories,
 * filters out hidden books and merges the tabs. Only after that are the pages built and the like
 * status, posts count and likes count fetched.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.aigc.AigcViewHelper;
import com.daltetec.com.xichuangzhu.books.HiddenBookFilter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkCollectionHelper;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.WorksLikes;
import com.daltetec.com.xichuangzhu.widget.PoetryContentView;
import com.daltetec.com.xichuangzhu.widget.PoetryImageView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment that also acts as the click listener for its own back and like icons.
 */
public class PoetryDetailSecFragment extends Fragment implements View.OnClickListener{

    public Works work;
    protected List<AppreciationTab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private View rootView;
    /**
     * contentViews and selectorViews stay parallel: index i in each belongs to the same page, and
     * that index is also the ViewPager item number.
     */
    private List<PoetryContentView> contentViews = new ArrayList<>();
    private List<PoetryImageView> selectorViews=new ArrayList<>();
    private LinearLayout selectorContainer;
    private LinearLayout bottomBar;
    private ImageView  likeButton,backButton;
    /**
     * The selector currently highlighted; buildSelectors sets it to the original-text icon, which
     * is created selected.
     */
    private PoetryImageView selectedImage;
    private String workLocalId;
    /**
     * This fragment's page index in the host, compared with the host's initialPosition to decide
     * whether results are pushed to the host menu.
     */
    private int position;
    public Boolean liked = false;
    // 服务端返回的该作品相关帖子数
    public int postsCount = 0;
    // 服务端返回的作品热度
    public int likesCount = 0;
    /**
     * Bumped by onLikesChanged; loadLikesCount captures it so replies that arrive after a local
     * change are discarded.
     */
    private int version;

    /**
     * True while a bottom-bar animation runs; toggleBottomBar ignores calls during that time.
     */
    private boolean animating = false;

    public PoetryDetailSecFragment() {


    }


    /**
     * Sends the work's objectId to a cloud function and expects a map with an int under "count".
     * Only a positive count is stored, so zero leaves postsCount unchanged. When fromSelect is
     * true, the count is also passed to the host's setFontScaleText. A null result or a missing
     * key throws inside the try and is only printed.
     */
    private void loadPostsCount(boolean fromSelect) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callFunction("getPostsCountOfWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                try {
                    Map<String, Object> map = (Map<String, Object>) o;
                    // The cast needs the value to be an Integer; any other numeric type throws
                    // ClassCastException, which the catch below handles.
                    int i = (int) map.get("count");
                    LogUtils.e("count==" + i);
                    if (i > 0) {
                        postsCount = i;
                        if (getActivity() != null && fromSelect) {
                            ((PoetryVpSecActivity) getActivity()).setFontScaleText(i);
                        }
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        });
    }
    /*
        (also from server)
     */
    private void loadWork() {
        // The database read runs in doInBackground off the main thread, and onPostExecute runs
        // back on the main thread, where the UI is built.
        new AsyncTask<String, String, String>(){

            @Override
            protected String doInBackground(String... strings) {

                CollectionDao collectionDao = new CollectionDao(getActivity());
                work = collectionDao.getWorkById(workLocalId + "");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // On a local miss, the work is requested by its local id. A reply that has an
                // error or a null work, or that arrives after the activity is gone or finishing,
                // is dropped, and no content is set up.
                if (work == null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("workLocalId", workLocalId + "");
                    CloudApi.callRpc("getWorkByLocalId", params, new FunctionCallback<Works>() {
                        @Override
                        public void done(Works works, LCException e) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (null != works && e == null) {
                                    work = works;
                                    setupContent();
                                }
                            }
                        }
                    });
                } else {
                    setupContent();
                }
            }
        }.execute();
    }

    /**
     * Serves the prebuilt contentViews directly, so each page object is the view itself and
     * isViewFromObject compares identity. destroyItem only detaches the view; it stays in the list
     * and is re-added when the page comes back.
     */
    public class PoPagerAdapter extends PagerAdapter
    {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(contentViews.get(position));
            return contentViews.get(position);

        }

        @Override
        public int getCount() {
            return contentViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    };


    /**
     * Does nothing if the bar is already GONE. The bar is set GONE only when the slide-out ends,
     * so it stays visible while the animation plays.
     */
    private void hideBottomBar(){
        if(bottomBar.getVisibility() == View.GONE) return;
        animating = true;
        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_menu_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomBar.startAnimation(animation);
    }

    // 在初始页首次进入时，把点赞状态和帖子数同步到菜单；每页都加载热度
    private void refreshContentAndLikes() {
        setupViewPager();
        // Only the page the host opened on, before any page change, passes like state and posts
        // count to the host menu (flag true). Other pages just store them, and every page loads
        // its likes count.
        if (!((PoetryVpSecActivity)getActivity()).pageChanged && position==((PoetryVpSecActivity)getActivity()).initialPosition){
            loadLikeStatus(true);
            loadPostsCount(true);
            loadLikesCount();
        }else {
            loadLikeStatus(false);
            loadPostsCount(false);
            loadLikesCount();
        }
    }

    // 构建本地的赏析标签
    private void buildTabs(){

        // The order of tabs fixes the order of selectors: foreword, tabs WorkBodyAiClient adds,
        // intro, annotation, translation, master comment. A field with empty text adds no tab.
        // Tabs are appended to the existing list.
        if (!TextUtils.isEmpty(work.getForeword())) {
            AppreciationTab foreword = new AppreciationTab();
            foreword.title = getString(R.string.foreword);
            foreword.localContent = work.getForeword();
            foreword.localKey = "foreword";
            tabs.add(foreword);
        }

        // The list itself is handed over, so any tabs the client adds fall between the foreword
        // and the intro.
        WorkBodyAiClient.addAppreciationTabs(getContext(), tabs, work);

        if (!TextUtils.isEmpty(work.getIntro())) {
            AppreciationTab intro = new AppreciationTab();
            intro.title =  getString(R.string.intro);
            intro.localContent = work.getIntro();
            intro.localKey = "intro";
            tabs.add(intro);
        }

        AppreciationTab annotation = WorkBodyAiClient.buildAnnotationTab(getContext(),work);
        if (annotation != null) tabs.add(annotation);

        AppreciationTab translation = WorkBodyAiClient.buildTranslationTab(getContext(),work);
        if (translation != null) tabs.add(translation);

        if (!TextUtils.isEmpty(work.getMasterComment())) {
            AppreciationTab masterComment = new AppreciationTab();
            masterComment.title = getString(R.string.master_comment);
            masterComment.localContent = work.getMasterComment();
            masterComment.localKey = "masterComment";
            tabs.add(masterComment);
        }
    }

    // 把page选项加到底部，包括原文，post，各赏析标签和评论
    private void buildSelectors() {

        // Each icon is a 40dp square with a 20dp right margin. Pages are laid out as: index 0
        // original text, 1 posts, then one page per tab, and the comments page last. For example,
        // with three tabs there are six pages and comments sit at index 5.
        int size = ScreenUtils.dpToPx(getContext(),40f);
        int spacing = ScreenUtils.dpToPx(getContext(),20f);
        // Each content view is added in the same step as its selector icon, which keeps the two
        // lists aligned index for index.
        PoetryContentView poetryContentView = new PoetryContentView(getContext(), getString(R.string.poetry_text), work);
        contentViews.add(poetryContentView);
        PoetryImageView poetryImageView = new PoetryImageView(getContext(), getString(R.string.poetry_text));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = spacing;
        poetryImageView.setPoSelect(true);
        selectedImage=poetryImageView;
        selectorContainer.addView(poetryImageView, layoutParams);
        selectorViews.add(poetryImageView);


        PoetryContentView poetryPostContentView = new PoetryContentView(getContext(), getString(R.string.c_post), work);
        contentViews.add(poetryPostContentView);
        PoetryImageView poetryPostImageView = new PoetryImageView(getContext(), getString(R.string.c_post));
        LinearLayout.LayoutParams postParams = new LinearLayout.LayoutParams(size, size);
        postParams.rightMargin = spacing;

        selectorContainer.addView(poetryPostImageView, postParams);
        selectorViews.add(poetryPostImageView);

        for (AppreciationTab tab:tabs){
            PoetryContentView tabContentView = new PoetryContentView(getContext(), tab.title, work,tab);
            contentViews.add(tabContentView);
            PoetryImageView tabImageView = new PoetryImageView(getContext(), tab.title);
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(size, size);
            tabParams.rightMargin = spacing;
            selectorContainer.addView(tabImageView, tabParams);
            selectorViews.add(tabImageView);
        }
        PoetryContentView contentView = new PoetryContentView(getContext(), getString(R.string.comment), work);
        contentViews.add(contentView);
        PoetryImageView poetryCommentView = new PoetryImageView(getContext(), getString(R.string.comment));
        LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(size, size);
        commentParams.rightMargin = spacing;

        selectorContainer.addView(poetryCommentView, commentParams);
        selectorViews.add(poetryCommentView);


    }

    //设置ViewPager
    private void setupViewPager() {
        // Applies padding from the work's display settings, builds the selectors, wires them up
        // and attaches the adapter. The selector lists are only appended to, so each call adds
        // another full set.
        WorkDisplaySettings.applyViewPadding(viewPager, work);
        buildSelectors();

        for (int i=0; i<selectorViews.size();i++) {
            PoetryImageView anImage = selectorViews.get(i);
            // The tag holds the page index, which the click handler reads back to choose the pager
            // item.
            anImage.setTag(i);
            anImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the icon that is already selected does nothing. Otherwise the
                    // highlight moves and the pager jumps without a smooth scroll.
                    if (selectedImage==anImage)return;
                    selectedImage.setPoSelect(false);
                    anImage.setPoSelect(true);
                    selectedImage = anImage;
                    final int pos = (int) anImage.getTag();
                    viewPager.setCurrentItem(pos ,false);

                }
            });

        }
        PoPagerAdapter mAdapter = new PoPagerAdapter();

        viewPager.setAdapter(mAdapter);

        // 布局完成后再切到第一页
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted so the switch to page 0 happens after the pager has laid out its new
                    // adapter; any exception is ignored.
                    viewPager.setCurrentItem(0);
                } catch (Exception e) {
                }
            }
        } );
    }

    private void loadLikesCount() {
        // Snapshot of version. For example, if 3 is captured and the user likes the work before
        // the reply arrives, version becomes 4 and the stale count is ignored.
        final int mVersion = version;
        WorksLikes.LikesCallback callback = new WorksLikes.LikesCallback() {
            @Override
            public void onLikesCount(int count) {
                if (mVersion != version) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                likesCount = count;
                // 写回本地的 work
                if (work != null) {
                    // Stores the fetched count on the work object under "likesCount".
                    work.put("likesCount", count);
                }
                if (getActivity() instanceof PoetryVpSecActivity) {
                    ((PoetryVpSecActivity) getActivity()).updateLikeCountForPage(position, count);
                }
            }
        };

        WorksLikes.fetchLikesCount(work, callback);
    }

    private void setupContent() {
        // Stops if the fragment is detached. Local tabs are built before loadAccessories because
        // the remote result is filtered and merged against them.
        if (getActivity() == null) return;

        // 保存到收藏
        WorkCollectionHelper.saveToCollection(getActivity(), work);
        // 构建Tabs数据
        buildTabs();
        // 从网络读取关联数据
        loadAccessories(work.getObjectId());
    }

    /**
     * Does nothing if the bar is already visible. The bar is made visible before the slide-in
     * starts so the animation can be seen, and it is set visible again when the animation ends.
     */
    private void showBottomBar() {
        if(bottomBar.getVisibility() == View.VISIBLE) return;
        animating = true;
        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_menu_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    bottomBar.setVisibility(View.VISIBLE);
                    animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(animation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // "workId" carries the local id, not the objectId. Without arguments, workLocalId stays
        // null and position stays 0.
        if (getArguments() != null) {
            workLocalId = getArguments().getString("workId");
            position = getArguments().getInt("position");
        }
        rootView = inflater.inflate(R.layout.fragment_poetry_detail_vp, container, false);
        // initView finds the views before loadWork starts, because the load callbacks build pages
        // into them.
        initView();
        return rootView;
    }

    private void initView() {


        this.viewPager = rootView.findViewById(R.id.vp);
        this.bottomBar = rootView.findViewById(R.id.bottom_bar);
        this.selectorContainer = rootView.findViewById(R.id.tab_container);
        this.backButton = rootView.findViewById(R.id.back_img);
        this.likeButton = rootView.findViewById(R.id.like_img);
        backButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        // The supplier returns the current value of work on each call, so it is null until loading
        // has finished.
        AigcViewHelper.bindFragmentWorksClick(this, rootView.findViewById(R.id.aio_compose),
                new AigcViewHelper.WorksSupplier() {
                    @Override
                    public Works getWorks() {
                        return work;
                    }
                });
        loadWork();

    }

    /**
     * Re-applies the title format on every built page.
     */
    public void notifyContents() {
        for (PoetryContentView poetryContentView :contentViews){
            poetryContentView.refreshTitleFormat();
        }
    }

    /**
     * Re-pads the pager only once a work is loaded, then passes delta to every page; resetContents
     * calls this with -1.
     */
    public void updateFontSize(int delta) {
        if (work != null) {
            WorkDisplaySettings.applyViewPadding(viewPager, work);
        }
        for (PoetryContentView poetryContentView : contentViews) {
            poetryContentView.applyFontSize(delta);
        }
    }

    /**
     * Asks the visible page to dismiss its text selection and returns that page's answer. Before
     * any page is built the list is empty, get throws, and the result is false.
     */
    public boolean hasCurrentSelection() {
        try {
            int currentItem = viewPager.getCurrentItem();
            return contentViews.get(currentItem).dismissSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    @Override
    public void onClick(View v) {
        // The back icon opens the host's work options. The like icon sends a user who is not
        // logged in to LoginActivity; for a logged-in user it calls the host's startRecordAudio
        // with a fixed id string.
        switch (v.getId()) {
            case R.id.back_img:
                ((PoetryVpSecActivity)getActivity()).showWorkOptions();
                break;
            case R.id.like_img:
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    ((PoetryVpSecActivity)getActivity()).startRecordAudio("56ebd9e57db2a20052ff4c96");
                }
                break;
        }
    }

    /**
     * The "tr" flag is true only when the app text mode equals "2". If remote tabs parse, book ids
     * from both local and remote tabs are gathered, their hidden states are fetched, hidden
     * entries are removed from both lists, and the lists are merged. A null result or a parse
     * failure filters only the local tabs and then builds the pages.
     */
    protected void loadAccessories(String workObjectId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workObjectId);
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        CloudApi.callFunction("getWorkAccessoriesFromBookArticle", params, new FunctionCallback() {
            @Override
            public void done(Object object, LCException e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (object != null) {
                        try {
                            final List<AppreciationTab> remoteTabs = AppreciationTab.fromRpc(object);

                            // 先查出隐藏的书籍/文章，再过滤掉对应条目
                            Set<String> bookIds = HiddenBookFilter.collectTabBookIds(tabs);
                            bookIds.addAll(HiddenBookFilter.collectTabBookIds(remoteTabs));
                            HiddenBookFilter.fetchHiddenStates(bookIds, () -> {
                                // Checked again because the hidden-state fetch finishes later,
                                // possibly after the activity has gone.
                                if (getActivity() == null || getActivity().isFinishing()) return;
                                HiddenBookFilter.removeHiddenEntries(tabs);
                                HiddenBookFilter.removeHiddenEntries(remoteTabs);
                                mergeTabs(remoteTabs);
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            HiddenBookFilter.loadAndFilterTabs(tabs, () -> refreshContentAndLikes());
                        }
                    } else {
                        HiddenBookFilter.loadAndFilterTabs(tabs, () -> refreshContentAndLikes());
                    }
                }
            }
        });
    }


    // 被外部调用：toggle菜单，和显示等。
    public void toggleBottomBar(boolean fromTap) {
        // fromTap true hides the bar and false shows it; calls made while an animation runs are
        // dropped.
        if (animating) return;
        if (fromTap) hideBottomBar();
        else showBottomBar();
    }


    protected void mergeTabs(List<AppreciationTab> appreciationTabs) {
        // A null or empty remote list goes straight to building the pages. Otherwise each remote
        // tab is compared with the local tabs, and the first local tab it matches takes the remote
        // entries, with the remote localKey copied into its key.
        if (appreciationTabs == null || appreciationTabs.size() == 0) {
            refreshContentAndLikes();
            return;
        }
        for (Iterator<AppreciationTab> itRemote = appreciationTabs.iterator(); itRemote.hasNext(); ) {
            AppreciationTab remote = itRemote.next();
            for (AppreciationTab local : tabs) {
                if (remote.matchesLocal(local)) {
                    local.entries = remote.entries;
                    local.key = remote.localKey;
                    // The matched remote tab is removed through the iterator, which avoids
                    // ConcurrentModificationException, so only unmatched remote tabs are appended
                    // after the local ones. For example, a remote intro fills the local intro tab,
                    // while a remote tab with no local match becomes a new page.
                    itRemote.remove();
                    break;
                }
            }
        }
        if (appreciationTabs.size() > 0) {
            tabs.addAll(appreciationTabs);
        }
        refreshContentAndLikes();

    }


    /**
     * Runs only when a user is logged in and the work is loaded. The result map's "liked" value
     * replaces the liked field, and it is passed to the host only when value is true; a missing
     * key sets liked to null.
     */
    public void loadLikeStatus(Boolean value) {  // 去server获取点赞状态
        if (LCUser.getCurrentUser() != null && work != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", LCUser.getCurrentUser().getObjectId());
            params.put("workId", work.getObjectId());
            CloudApi.callFunction("checkLikeWork", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, LCException e) {
                    if (e == null && o != null) {
                        Map<String, Object> map = (Map<String, Object>) o;
                        liked = (Boolean) map.get("liked");
                        if (getActivity() != null && value) {
                            ((PoetryVpSecActivity)getActivity()).updateLikeState(liked);
                        }
                    }
                }
            });
        }
    }

    // 按变化量更新热度。version+1 使进行中的 loadLikesCount() 回调失效，
    // 避免旧的网络结果覆盖本地更新。
    public void onLikesChanged(int delta) {
        // A zero delta or an unloaded work is ignored. Both branches bump version so any pending
        // likes-count reply is discarded. With a stored count the delta is added locally; without
        // one a fresh fetch starts, capturing the new version.
        if (delta == 0 || work == null) return;
        if (WorksLikes.hasLikesCount(work)) {
            version++;
            likesCount = WorksLikes.addLikes(work, delta);
        } else {
            // 本地没有热度数据，重新从服务端获取
            version++;
            loadLikesCount();
        }
    }

    /**
     * Re-applies the typeface on every page, then refreshes the font size with -1.
     */
    public void resetContents() {
        for (PoetryContentView poetryContentView : contentViews)
            poetryContentView.applyTypeface();
        updateFontSize(-1);
    }

    public void onContentTap() {
        // A hidden bar is shown (fromTap false) and a visible one is hidden (fromTap true).
        if (bottomBar.getVisibility()==View.GONE){
            toggleBottomBar(false);
        }else {
            toggleBottomBar(true);
        }
    }

}
