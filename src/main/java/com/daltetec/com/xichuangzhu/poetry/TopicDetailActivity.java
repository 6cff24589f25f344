/*
 * Shows one topic: a header with its kind, title, description, date, item count and cover, and a
 * two-tab pager of post lists (latest and hot) driven by WorkListLoader pages. onCreate takes the
 * topic parsed from the "topic" extra or, if absent, fetches it by id through the getTopicById
 * cloud function. Only once a topic exists does setupViews bind the toolbar, header and pager;
 * later steps read topic without a null check. Like state is queried, toggled and shown through
 * cloud functions, and posting opens a writing screen for result whose return may add a post and
 * reload the first tab.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.push.SocialNotifier;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.WorkListLoader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题详情
 */
public class TopicDetailActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Passed to startActivityForResult in startWriting and matched in onActivityResult to decide
     * whether to submit a pending post.
     */
    public static final int REQUEST_CODE_POST = 19;
    private SmartRefreshLayout refreshLayout;
    private TopicModel topic;
    private TextView titleView;
    private RelativeLayout postLayout;
    private ImageView shareButton, likeButton;
    private ViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Loaders appended in the order the adapter instantiates pages; onLoadMore, onRefresh and
     * submitPendingPost index this list by tab position and rely on that order matching the tabs.
     */
    private List<WorkListLoader> fragments = new ArrayList<>();
    private AppBarLayout appBarLayout;
    /**
     * Comes from the "topicId" extra, replaced by a non-empty "id" intent parameter; used for
     * fetching and for notification keys.
     */
    private String topicId;
    /**
     * Mirrors the server's like state; onClick reads it to choose between the like and unlike
     * calls.
     */
    private boolean liked = false;


    /**
     * 根据topicId查询Topic对象
     */
    private void loadTopic() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        CloudApi.callObjectFunction("getTopicById", params, new FunctionCallback<TopicModel>() {
            @Override
            public void done(TopicModel topicModel, LCException e) {
                // Only a successful call with a non-null result binds views; on failure nothing
                // happens and the screen stays unbound.
                if (e == null && topicModel != null) {
                    topic = topicModel;
                    setupViews();
                }
            }
        });
    }

    private void bindTopicHeader() {
        TextView kindTextView = findViewById(R.id.tv_header_kind);
        TextView titleTextView = findViewById(R.id.tv_header_title);
        TextView countTextView = findViewById(R.id.tv_header_count);
        ImageView imageView = findViewById(R.id.tv_header_img);
        TextView dateTextView = findViewById(R.id.tv_header_date);
        TextView descriptionTextView = findViewById(R.id.tv_header_description);
        descriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is null before the text has been measured, so line counts cannot be
                // read yet.
                if (descriptionTextView.getLayout() == null) {
                    return;
                }
                // Toggles between three lines and unlimited: a description collapsed to exactly
                // three lines expands, and an expanded one of, say, five lines collapses back to
                // three.
                if (descriptionTextView.getLayout().getLineCount() == 3) {
                    descriptionTextView.setMaxLines(Integer.MAX_VALUE);
                } else {
                    descriptionTextView.setMaxLines(3);
                }
            }
        });
        String kindString = "";
        // Kinds 2 and 3 share the generic topic label; any other kind leaves the label empty.
        switch (topic.getKind()) {
            case 0:
                kindString = getString(R.string.topic_poem);
                break;
            case 1:
                kindString = getString(R.string.topic_theme);
                break;
            case 2:
            case 3:
                kindString = getString(R.string.topic);
                break;
        }
        kindTextView.setText(kindString);
        titleTextView.setText(topic.getTitle());
        descriptionTextView.setText(topic.getDesc());
        descriptionTextView.setVisibility(View.VISIBLE);
        dateTextView.setText(DateTimeUtils.formatChineseDate(topic.getCreatedAt()));
        // Concatenating with an empty string turns the count into text, so setText does not treat
        // the int as a resource id.
        countTextView.setText("" + topic.getItemCounts());
        {
            // Cover spans the screen minus 15dp margins each side at a 600:1400 ratio; e.g. 1080px
            // wide at 3x density gives 1080 − 90 = 990px and a height of 990 × 600 / 1400 ≈ 424px.
            int width = CommonUtils2.getScreenWidth(this) - CommonUtils2.dpToPx(this, 15 * 2);
            float coverHeight = (float) (600 * width) / (float) 1400;
            imageView.getLayoutParams().height = (int) (coverHeight);
        }
        // The image is requested at full screen width by three sevenths of it, the same 600:1400
        // ratio; 1080px wide asks for 1080 × 462.
        ImageLoadUtils.loadImageWithSize(topic.getCover(), imageView, ScreenUtils.getScreenWidth(this), 3 * ScreenUtils.getScreenWidth(this) / 7);
    }

    private void showCreateMenu() {
        CreateMenuBottomSheet createMenuBottomSheet = new CreateMenuBottomSheet(this, true);
        // Attaches the topic id and title before showing, so what the sheet creates is tied to
        // this topic.
        setSheetActivity(createMenuBottomSheet);
        createMenuBottomSheet.show(getSupportFragmentManager(), "createMenuBottomSheet");
    }

    /**
     * 页面控件初始化
     */
    private void setupViews() {
        shareButton = findViewById(R.id.toolbar_right_button);
        shareButton.setImageResource(R.drawable.share_ic);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        likeButton = findViewById(R.id.toolbar_right_button1);
        likeButton.setImageResource(R.drawable.unlike);
        likeButton.setVisibility(View.VISIBLE);
        likeButton.setOnClickListener(this);
        postLayout = findViewById(R.id.topic_post_layout);
        postLayout.setOnClickListener(this);
        // Runs before the header is bound; its asynchronous result later updates the icon, while
        // logged-out users keep the unlike icon set above.
        requestLikeStatus();

        bindTopicHeader();

        // Pager setup comes last because its pages query with getMap, which reads the topic.
        initVp();
    }

    private void startWriting(String channelId) {
        Intent intent;
        // These two channel ids open the audio recorder; every other id opens NormalWriteActivity
        // with four flags chosen per id, and unknown ids fall to the default of showing both work
        // and image and requiring neither.
        if (channelId.equals("56ebd9e57db2a20052ff4c96") || channelId.equals("58e728258d6d81006174b7f1")) {
            intent = new Intent(this, RecordAudioActivity.class);
            intent.putExtra("channelId", channelId);
        } else {
            intent = new Intent(this, NormalWriteActivity.class);
            intent.putExtra("channelId", channelId);
            switch (channelId) {
                case "56ebd9b4816dfa0052dc3618":
                case "56ebdd3f731956005d0d557f":
                case "56ebd7ebda2f60004c8218d2":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", true);
                    break;
                case "5a25149b0b616000459af427":
                case "56ebdbaf731956005c24be9a":
                case "5aefccf8fb4ffe0068c149d3":
                case "5b703c4ba22b9d0031849e61":
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
                case "56f5f82a75c4cd4ccfc39ba3":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", false);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", true);
                    break;
                case "5ca36f480237d700688ae299":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", false);
                    break;
                default:
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
            }
        }
        // Topic extras are added on both branches, so either writing screen learns which topic it
        // posts to.
        putTopicExtras(intent);
        startActivityForResult(intent, REQUEST_CODE_POST);
    }

    private void putTopicExtras(Intent intent) {
        // Without a topic object id there is nothing to link, so the intent is left untouched; the
        // title is added only when non-empty.
        if (intent == null || topic == null || TextUtils.isEmpty(topic.getObjectId())) {
            return;
        }
        intent.putExtra("activityId", topic.getObjectId());
        if (!TextUtils.isEmpty(topic.getTitle())) {
            intent.putExtra("activityName", topic.getTitle());
        }
    }

    private void setSheetActivity(CreateMenuBottomSheet createMenuBottomSheet) {
        // Same guard as putTopicExtras: the sheet gets no topic unless the topic has an object id.
        if (createMenuBottomSheet == null || topic == null || TextUtils.isEmpty(topic.getObjectId())) {
            return;
        }
        createMenuBottomSheet.setActivity(topic.getObjectId(), topic.getTitle());
    }

    private void refreshLikeIcon() {
        // Returns early if setupViews has not run yet, e.g. when a like result arrives before
        // views exist.
        if (likeButton == null) return;
        if (liked) {
            likeButton.setImageResource(R.drawable.liked);
            ((TextView) findViewById(R.id.topic_like_word)).setText("已收藏");
            // The liked tint depends on system night mode; the unliked icon is tinted orange in
            // both modes.
            if (NightModeUtils.isSystemNightOn(this)) {
                DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.colorText));
            } else {
                DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.textColorOrange));
            }
        } else {
            likeButton.setImageResource(R.drawable.unlike);
            ((TextView) findViewById(R.id.topic_like_word)).setText("收藏");
            DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.textColorOrange));
        }
    }

    private void initVp() {
        refreshLayout = findViewById(R.id.refreshLayout);
        // Both gestures are forwarded to the loader of the currently selected tab.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        titleView = findViewById(R.id.tv_title);

        titleView.setText(topic.getTitle());
        viewPager = findViewById(R.id.vp_topic);
        tabLayout = findViewById(R.id.tab_topic);
        appBarLayout = findViewById(R.id.appbar_topic);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // 当 i 为 0 时，透明度为 0
                int maxRangeY = appBarLayout.getTotalScrollRange();
                // Title fades in as the app bar collapses: offset 0 (expanded) gives alpha 0, and
                // with a range of 400 an offset of −100 gives 0.25 and −400 gives 1.
                float alpha = (float) Math.abs(i) / (float) maxRangeY;
                titleView.setAlpha(alpha);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.textColorRed));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(this, 1.0F));
        tabLayout.setTabTextColors(getResources().getColor(R.color.grayText1),
                getResources().getColor(R.color.textColorRed));
        pagerAdapter = new TopicPagerAdapter();
        // Each page the adapter instantiates builds its own WorkListLoader sharing this refresh
        // layout.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clears the no-more-data flag so a tab that exhausted its list does not block
                // load-more on the newly selected tab.
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 投稿成功后，更新列表
     */
    private void submitPendingPost() {
        Map<String, Object> params = new HashMap<>();
        // Whatever value is held in AppConstants.cachedUserName is sent as the post id.
        params.put("postId", AppConstants.cachedUserName);
        params.put("topicId", topic.getObjectId());
        CloudApi.callFunction("addPostToTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                // Cleared in the callback whether or not the call succeeded, so the same value is
                // not submitted on the next result.
                AppConstants.cachedUserName = "";
                if (e == null) {
                    // Only the latest tab at index 0 is reloaded, using the same method,
                    // parameters and final flag it was first queried with.
                    WorkListLoader workListPager = fragments.get(0);
                    workListPager.setQuery(1, getMethod(0), getMap(), true);
                }
            }
        });
    }

    /**
     * 查询 Like 状况，更新 UI
     */
    private void requestLikeStatus() {
        // Logged-out users skip the request, leaving liked false.
        if (!CommonUtils2.isLoggedIn()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        CloudApi.callFunction("checkLikeTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    // The result is cast to boolean as the current like state; any error is shown
                    // as not liked.
                    liked = (boolean) o;
                    refreshLikeIcon();
                } else {
                    liked = false;
                    refreshLikeIcon();
                }
            }
        });
    }

    /**
     * Like 专题
     */
    private void requestLike() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        CloudApi.callFunction("likeTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    // A successful result is taken as the new like state; on error the previous
                    // state and icon are kept.
                    liked = (boolean) o;
                    refreshLikeIcon();
                }
            }
        });
    }

    /**
     * 取消 Like 专题
     */
    private void requestUnlike() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        CloudApi.callFunction("unlikeTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    // The unlike result is negated: a true result means the like was removed, so
                    // liked becomes false.
                    liked = !((boolean) o);
                    refreshLikeIcon();
                }
            }
        });
    }

    /**
     * Parameters shared by both tabs' queries and by the reload after posting.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        return params;
    }

    /**
     * Index 0 maps to the latest posts and any other index to hot posts, matching getPageTitle.
     */
    public String getMethod(int i) {
        if (i == 0) {
            return "getLatestTopicPosts";
        } else {
            return "getHotTopicPosts";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a post is submitted only when the writing screen's
        // request code matches and a cached value is present.
        if (requestCode == REQUEST_CODE_POST && !TextUtils.isEmpty(AppConstants.cachedUserName)) {
            submitPendingPost();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_right_button:
                // Share fields inherited from the base activity are filled before the popup is
                // shown.
                targetUrl = "http://wechat.app.example/topic/" + topic.getObjectId();
                userImg = topic.getCover();
                shType = 1;
                title = topic.getTitle();
                content = topic.getDesc();
                showSharePopupWindow();
                break;
            case R.id.toolbar_right_button1:
                // Without a current user, the login screen opens instead of a like or unlike
                // request.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (liked) {
                        requestUnlike();
                    } else {
                        requestLike();
                    }
                }
                break;
            case R.id.topic_post_layout:
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // A topic with no channel offers the create menu; otherwise writing starts
                    // directly in that channel.
                    String channelId = topic.getChannel();
                    if (TextUtils.isEmpty(channelId)) {
                        showCreateMenu();
                    } else {
                        startWriting(channelId);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Cleared on entry so a leftover value cannot trigger submitPendingPost after the first
        // writing screen returns.
        AppConstants.cachedUserName = "";
        // The parsed topic may be null, in which case the id path below is used.
        topic = (TopicModel) CloudApi.parseObject(getIntent().getStringExtra("topic"));
        topicId = getIntent().getStringExtra("topicId");
        String urlId = AppUtils.getIntentParam(getIntent(), "id");
        if (!TextUtils.isEmpty(urlId)) {
            topicId = urlId;
        }
        // With neither a topic nor an id, no views are bound and the screen stays empty.
        if (topic != null) {
            setupViews();
        } else {
            if (!TextUtils.isEmpty(topicId)) {
                loadTopic();
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Assumes fragments holds the loaders in tab order, so the current item's index picks its
        // loader.
        fragments.get(viewPager.getCurrentItem()).loadNextPage();
    }

    @Override
    protected void onPause() {
        // Same key as onResume, preferring topicId over the object id, so mark and unmark act on
        // the same key.
        String topicKey = null;
        if (!TextUtils.isEmpty(topicId)) {
            topicKey = topicId;
        } else if (topic != null) {
            topicKey = topic.getObjectId();
        }
        if (!TextUtils.isEmpty(topicKey)) {
            SocialNotifier.unmarkHandled("topic:" + topicKey);
        }
        super.onPause();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        fragments.get(viewPager.getCurrentItem()).reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String topicKey = null;
        if (!TextUtils.isEmpty(topicId)) {
            topicKey = topicId;
        } else if (topic != null) {
            topicKey = topic.getObjectId();
        }
        if (!TextUtils.isEmpty(topicKey)) {
            // While this screen is visible the topic key is marked handled and any pending
            // notification for it is cancelled.
            SocialNotifier.markHandled("topic:" + topicKey);
            SocialNotifier.cancelNotification(this, "topic:" + topicKey);
        }
    }

    private class TopicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The pager has exactly two pages: latest and hot.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and re-instantiate pages whenever the
            // adapter is notified of a change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiation creates a new loader and appends it to fragments, without regard
            // to position.
            WorkListLoader workListPager = new WorkListLoader(TopicDetailActivity.this , true, false, false, refreshLayout);
            fragments.add(workListPager);
            // Queries start at page 1 with the method for this position; the final flag is true
            // only for the first tab.
            workListPager.setQuery(1, getMethod(position), getMap(), position == 0);
            View rootView = workListPager.getRootView();
            container.addView(rootView);
            return rootView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.filter_latest);
            } else {
                return getString(R.string.filter_hot);
            }
        }
    }
}
