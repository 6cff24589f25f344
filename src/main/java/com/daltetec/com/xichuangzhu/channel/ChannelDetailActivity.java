/*
 * Shows one channel's header, join button and two swipeable post lists, and opens a write screen
 * for the channel. The channel comes from the serialized "channel" extra, or from the
 * getChannelById cloud call when a "channelId" extra is present. initView runs directly in the
 * first case and only after a successful load in the second. ChannelPagerAdapter creates one
 * WorkListLoader per page, configured through getMethod and buildRequestParams, and every loader
 * shares the single SmartRefreshLayout. Refresh and load-more gestures go to the loader of the
 * visible page, and any activity result reloads the first list when a cached user name is set.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.WorkListLoader;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDetailActivity extends XCZBaseFragmentActivity implements com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, com.scwang.smart.refresh.layout.listener.OnRefreshListener, View.OnClickListener {

    /**
     * Set in onCreate or replaced by loadChannel. Every method except getChannelName uses it
     * without a null check, so those methods must run only after it is set.
     */
    private Channel channel;

    /**
     * Filled by ChannelPagerAdapter.instantiateItem in creation order. onLoadMore, onRefresh and
     * onActivityResult index it by page position, so its order has to match page order.
     */
    private List<WorkListLoader> fragments = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleView;
    private TextView nameView;
    private TextView descView;
    private TextView joinButton;
    private RelativeLayout publishLayout;
    private ChannelPagerAdapter pagerAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page to show first, read from the "position" extra. It defaults to 0, the channel's own
     * posts.
     */
    private int initialPage = 0;

    /**
     * Returns an empty string when no channel is set. For one fixed channel id, the label comes
     * from LikePost.getNameById instead of the channel's own name.
     */
    private String getChannelName() {
        if (channel != null && "5c415bed7565716f2487e621".equals(channel.getObjectId())) {
            return LikePost.getNameById("5c415bed7565716f2487e621");
        }
        return channel == null ? "" : channel.getName();
    }

    /**
     * Chooses the write screen by channel id. Two listed ids open RecordAudioActivity, and every
     * other id opens NormalWriteActivity with four boolean extras picked by id. Each path passes
     * channelId and starts for result with request code 109.
     */
    private void doAdd() {
        Intent intent;
        String channelId = channel.getObjectId();
        if (channelId.equals("56ebd9e57db2a20052ff4c96") || channelId.equals("58e728258d6d81006174b7f1")) {
            intent = new Intent(this, RecordAudioActivity.class);
            intent.putExtra("channelId", channelId);
        } else {
            intent = new Intent(this, NormalWriteActivity.class);
            intent.putExtra("channelId", channelId);
            switch (channelId) {
                case "5a25149b0b616000459af427":
                case "56ebdbaf731956005c24be9a":
                case "5aefccf8fb4ffe0068c149d3":
                case "5b703c4ba22b9d0031849e61":
                    intent.putExtra("showWork", false).putExtra("showImg", true).putExtra("needImg", false).putExtra("needWork", false);
                    break;
                case "56ebd9b4816dfa0052dc3618":
                case "56ebdd3f731956005d0d557f":
                case "56ebd7ebda2f60004c8218d2":
                    intent.putExtra("showWork", true).putExtra("showImg", true).putExtra("needImg", true).putExtra("needWork", true);
                    break;
                case "56f5f82a75c4cd4ccfc39ba3":
                    intent.putExtra("showWork", true).putExtra("showImg", false).putExtra("needImg", false).putExtra("needWork", true);
                    break;
                case "5ca36f480237d700688ae299":
                    intent.putExtra("showWork", true).putExtra("showImg", true).putExtra("needImg", true).putExtra("needWork", false);
                    break;
                default:
                    // Any id not listed above gets showWork and showImg true, with needImg and
                    // needWork false.
                    intent.putExtra("showWork", true).putExtra("showImg", true).putExtra("needImg", false).putExtra("needWork", false);
                    break;
            }
        }
        startActivityForResult(intent, 109);
    }

    private void initView() {
        nameView = findViewById(R.id.tv_channel_name);
        descView = findViewById(R.id.tv_channel_desc);
        joinButton = findViewById(R.id.tv_channel_join);
        publishLayout = findViewById(R.id.rl_channel_write);
        // When publishing is not allowed, the write entry is hidden, so doAdd cannot be reached
        // through the click handler.
        if (!channel.allowPublish()) {
            publishLayout.setVisibility(View.GONE);
        }
        joinButton.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        nameView.setText(getChannelName());
        descView.setText(channel.getDesc());
        // 更新加入按钮状态
        if (channel.isSubscribed()) {
            joinButton.setText("已加入");
            joinButton.setSelected(true);
        } else {
            joinButton.setText("加入");
            joinButton.setSelected(false);
        }
        // The pager is built only here, so the lists also wait until a channel is set.
        initVp();
    }
    private void initVp() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        titleView = findViewById(R.id.all_title);
        titleView.setText(getChannelName());
        viewPager = findViewById(R.id.channel_view_pager);
        tabLayout = findViewById(R.id.channel_tab_layout);
        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout1, int verticalOffset) {
                int totalScrollRange = appBarLayout1.getTotalScrollRange();
                // Fades the toolbar title in as the app bar collapses. An offset of -150 with a
                // scroll range of 300 gives alpha 0.5, and full collapse gives 1.
                float offset = (float)Math.abs(verticalOffset) / totalScrollRange;
                titleView.setAlpha(offset);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.book_green));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(this, 1.0F));
        tabLayout.setTabTextColors(getResources().getColor(R.color.base_font_color), getResources().getColor(R.color.book_green));
        pagerAdapter = new ChannelPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Posted so the page switch runs on a later pass of the main loop, after the adapter and
        // tabs have been attached.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(initialPage);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both loaders share refreshLayout, so a no-more-data state left by one page is
                // cleared when the user switches to the other page.
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Leaving a channel asks for confirmation first. Joining needs a login and skips the dialog.
     * Each path updates the button and sends the "com.channel.join" broadcast carrying the
     * serialized channel once its request succeeds; a failed request only shows a message.
     */
    private void toggleSubscription() {
        if (channel.isSubscribed()) {
            AlertDialog.Builder builder = DialogBuilders.createDialogBuilder(this);
            builder.setMessage("确认退出频道吗");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("channelId", channel.getObjectId());
                    CloudApi.callFunction("unsubscribeChannel", param, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (null == e) {
                                channel.setSubscribed(false);
                                joinButton.setText("加入");
                                joinButton.setSelected(false);
                                ChannelCircleActivity.sendJoinBroadcast(ChannelDetailActivity.this, new Intent("com.channel.join").putExtra("channel", channel.toString()));
                            } else {
                                ToastUtils.showMessage("退出失败");
                            }
                        }
                    });
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            Dialog dialog = builder.show();
            // On large screens the dialog is widened to 90% of the screen width, for example 1440
            // px on a 1600 px screen, and its height wraps its content.
            if (ScreenUtils.isLargeScreen(this) && dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            if (!CommonUtils2.checkLoginOrRedirect(this)) return;
            Map<String, Object> param = new HashMap<>();
            param.put("channelId", channel.getObjectId());
            CloudApi.callFunction("subscribeChannel", param, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, LCException e) {
                    if (null == e) {
                        channel.setSubscribed(true);
                        ToastUtils.showMessage("加入成功");
                        joinButton.setText("已加入");
                        joinButton.setSelected(true);
                        ChannelCircleActivity.sendJoinBroadcast(ChannelDetailActivity.this, new Intent("com.channel.join").putExtra("channel", channel.toString()));
                    } else {
                        ToastUtils.showMessage("加入失败");
                    }
                }
            });
        }
    }

    /**
     * Shows a loading dialog, fetches the channel by id and dismisses the dialog in the callback.
     * Only a non-null result replaces channel and builds the views, so a failure leaves just the
     * layout and a toast.
     */
    private void loadChannel(String channelId) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("id", channelId);
        CloudApi.callRpcFunction("getChannelById", map, new FunctionCallback<Channel>() {
            @Override
            public void done(Channel c, LCException e) {
                loadingDialog.dismiss();
                if (c != null) {
                    channel = c;
                    initView();
                } else {
                    ToastUtils.showMessage("加载失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the write entry and the join button, the two views that initView
        // registers with this listener.
        switch (v.getId()) {
            case R.id.rl_channel_write:
                doAdd();
                break;
            case R.id.tv_channel_join:
                toggleSubscription();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        // Both extras are read first. A non-empty "channelId" extra takes priority over the
        // serialized "channel" extra.
        initialPage = getIntent().getIntExtra("position", 0);
        channel = (Channel) CloudApi.parseObject(getIntent().getStringExtra("channel"));
        String channelId = getIntent().getStringExtra("channelId");
        if (!TextUtils.isEmpty(channelId)) {
            loadChannel(channelId);
        } else {
            initView();
        }
    }

    /**
     * Page 0 sends a single channelId, and every other page sends a one-element channelIds list;
     * position 1, for example, yields {channelIds=[id]}. Pairs with getMethod for the same
     * position.
     */
    public Map<String, Object> buildRequestParams(int position) {
        Map<String, Object> params = new HashMap<>();
        if (position == 0) {
            params.put("channelId", channel.getObjectId());
        } else {
            params.put("channelIds", Arrays.asList(channel.getObjectId()));
        }
        return params;
    }

    public String getMethod(int position) {
        if (position == 0) {
            // 自己频道的数据
            return "getChannelPosts2";
        } else {
            // 选帖
            return "getSelectedPosts2";
        }
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Delegates to the loader of the visible page, because the shared refresh layout reports
        // gestures only once for both pages.
        fragments.get(viewPager.getCurrentItem()).loadNextPage();
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        fragments.get(viewPager.getCurrentItem()).reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code. When a cached user name is set, the loader at
        // index 0, the own-posts list, fetches again.
        if (!TextUtils.isEmpty(AppConstants.cachedUserName)) {
            LogUtils.e("ref==");
            fragments.get(0).reload();
        }
    }

    /**
     * Supplies exactly two pages. Each page is backed by a new WorkListLoader whose root view is
     * added straight to the pager.
     */
    private class ChannelPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.title_tab_work);
            }
            return getString(R.string.title_tab_new);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call creates a new loader and appends it to fragments. Only the page equal to
            // initialPage gets true as the last setQuery argument.
            WorkListLoader fragment = new WorkListLoader(ChannelDetailActivity.this, true, false, true, refreshLayout);
            fragments.add(fragment);
            fragment.setQuery(1, getMethod(position), buildRequestParams(position), position == initialPage);
            View view = fragment.getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches them.
            return arg0 == arg1;
        }

    }

}
