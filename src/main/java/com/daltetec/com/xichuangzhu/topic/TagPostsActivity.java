/*
 * Shows one post tag: a header with its name, description, post count and creator, and a two-page
 * pager of its posts (latest and hot). The tag comes either serialized in the "postTag" extra or,
 * when a scheme "id" is present, from the getPostTagById cloud function. initView runs only once
 * postTag is set, because it reads the tag's fields directly. Each pager page owns a
 * WorkListLoader that shares the single SmartRefreshLayout, and pull-to-refresh and load-more go
 * to the loader of the visible page. getMethod and getMap supply each loader's function name and
 * its tagId argument.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.WorkListLoader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagPostsActivity extends XCZBaseFragmentActivity implements com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, com.scwang.smart.refresh.layout.listener.OnRefreshListener, View.OnClickListener {
    private TextView squareText, titleTxt;
    private RelativeLayout add;
    private TextView tagCount, chName, chDesc;
    private ImageView userIV;
    private TextView tagUser;
    private LinearLayout userLine;
    private PostTag postTag;
    private SmartRefreshLayout smartRefreshLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds the loaders in the order the adapter created them. onLoadMore and onRefresh index this
     * list by the pager's current item, so entry i must belong to page i.
     */
    private List<WorkListLoader> recycleViews = new ArrayList<>();
    private MyAdapter adapter;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_posts);
        // The extra is the string form of a PostTag, as TopicTagView writes it with
        // tag.toString(). The cast assumes the parsed object is a PostTag.
        postTag = (PostTag) CloudApi.parseObject(getIntent().getStringExtra("postTag"));
        String tagId = AppUtils.getSchemeString(getIntent(), "id");
        // A non-empty scheme id takes precedence over the extra: the tag is loaded again from the
        // server and the view is built in the callback.
        if (!TextUtils.isEmpty(tagId)) {
            getTag(tagId);
        } else {
            initView();
        }

    }

    private void getTag(String id) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("id", id);
        CloudApi.callFunction("getPostTagById", objectMap, new FunctionCallback<PostTag>() {
            @Override
            public void done(PostTag postTag2, LCException e) {
                // On a null result initView is not called, so the header and pager are not set up.
                if (postTag2 != null) {
                    postTag = postTag2;
                    initView();
                }

            }
        });

    }

    private void initView() {
        titleTxt = findViewById(R.id.header_title);
        squareText = findViewById(R.id.square_text);
        squareText.setOnClickListener(v -> {
            Intent squareIntent = new Intent(TagPostsActivity.this, TagSquareActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses a TagSquareActivity already in the task and closes
            // the activities above it, instead of stacking a new copy.
            squareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(squareIntent);

        });
        chName = findViewById(R.id.tag_title);
        chDesc = findViewById(R.id.tag_desc);
        add = findViewById(R.id.tag_add);
        tagCount = findViewById(R.id.tag_content_count);
        userIV = findViewById(R.id.tag_iv);
        tagUser = findViewById(R.id.tag_user);
        userLine = findViewById(R.id.tag_user_line);

        // Toggles the description between three lines and unlimited. A laid-out line count of
        // exactly 3 is taken as collapsed and expands the text; any other count collapses it back
        // to 3. Example: a 5-line text shown collapsed reports 3 lines and expands; a second tap
        // sees 5 and collapses. The null check ignores taps that come before the text has been
        // laid out.
        chDesc.setOnClickListener(v -> {
            if (chDesc.getLayout() != null) {
                int lineCount = chDesc.getLayout().getLineCount();
                if (lineCount == 3) {
                    chDesc.setMaxLines(Integer.MAX_VALUE);
                } else {
                    chDesc.setMaxLines(3);
                }
            }
        });
        add.setOnClickListener(this);
        userLine.setOnClickListener(this);
        titleTxt.setText("# " + postTag.getName());
        chName.setText("# " + postTag.getName());
        chDesc.setText(postTag.getDesc());
        tagCount.setText(postTag.getPostCount() + " 帖子");
        // fetchPostTag fills the creator row asynchronously. initVp builds the pager and its
        // loaders, which read postTag through getMap.
        fetchPostTag();
        initVp();
    }

    private void initVp() {

        smartRefreshLayout = findViewById(R.id.smart_refresh);
        // This activity receives both refresh callbacks and forwards them to the current page's
        // loader. The same layout is also handed to every WorkListLoader.
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // fade the toolbar title in as the header collapses
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // i runs from 0 when expanded to -totalScrollRange when collapsed. For example, a
                // range of 300 with i = -150 gives alpha 0.5, and a full collapse gives 1.
                float offset = Float.parseFloat(String.valueOf(Math.abs(i))) / totalScrollRange;
                titleTxt.setAlpha(offset);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAppGreen));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.colorAppGreen));
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);

        // setupWithViewPager creates the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears the no-more-data state left by the previous page, so the newly selected
                // page can still load more.
                smartRefreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Uses the page now shown, so that page's loader must already be in recycleViews at the
        // same index.
        recycleViews.get(viewPager.getCurrentItem()).loadNextPage();
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        recycleViews.get(viewPager.getCurrentItem()).reload();
    }

    private void fetchPostTag() {
        // Fetches the creator pointer into postTag itself. The callback then reads the creator
        // from postTag, not from the returned object.
        CloudApi.fetchWithKeys(postTag, "creator", new GetCallback<LCObject>() {
            @Override
            public void done(LCObject lcObject, LCException e) {
                LogUtils.e("posttag===" + postTag);
                tagUser.setText(postTag.getCreater().getUsername() + "发起");
                // Any exception while reading the avatar file, resizing its URL to 200 or loading
                // it is caught and nothing is done. The image view stays as it was, and the name
                // set above remains.
                try {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(postTag.getCreater().getLCFile("avatar").getUrl(), 200), userIV);
                } catch (Exception e1) {
                }
            }
        });

    }

    private void doAdd() {
        CreateMenuBottomSheet createMenuBottomSheet = new CreateMenuBottomSheet(this, null, postTag);
        createMenuBottomSheet.show(getSupportFragmentManager(), "createMenuBottomSheet");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_add:
                doAdd();
                break;
            // Clicks on the creator row are registered but start no action.
            case R.id.tag_user_line:
                break;
        }
    }

    /**
     * Page 0 maps to the latest-posts function and every other page to hot posts, which matches
     * the titles in getPageTitle.
     */
    public String getMethod(int page) {
        if (page == 0) {
            return "getLatestPostsByTag";
        } else {
            return "getHotPostsByTag";
        }
    }

    /**
     * Builds a new map on each call, so each loader gets its own tagId argument. postTag must be
     * set before this is called.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("tagId", postTag.getObjectId());
        return objectMap;
    }

    /**
     * Two fixed pages, each the root view of a WorkListLoader created on demand.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiation creates a new loader and appends it to recycleViews. The index
            // lookup in onRefresh and onLoadMore depends on this append order matching the page
            // position.
            WorkListLoader recycleWrap = new WorkListLoader(TagPostsActivity.this, true, false, true, smartRefreshLayout);
            recycleViews.add(recycleWrap);
            // The query starts at 1 and uses this page's function name and the tagId map. The
            // final flag is true only for page 0.
            recycleWrap.setQuery(1, getMethod(position), getMap(), position == 0 ? true : false);
            View view = recycleWrap.getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
            // keeping the existing views.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.latest) : getString(R.string.hot);
        }
    }
}
