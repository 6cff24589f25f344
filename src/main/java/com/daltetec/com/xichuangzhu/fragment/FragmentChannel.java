/*
 * Shows a row of channel tabs over a ViewPager in which each page is a LikePostFeedView feed.
 * onCreateView inflates the layout, looks up the tab strip (preferring one in the parent
 * fragment's view) and calls loadChannels(true), which shows local tabs first and then asks a
 * cloud function for the real list. updateChannels compares the new list with the current one and
 * either does nothing, tells the adapter that tabs were appended, or rebuilds every page. The
 * adapter creates pages lazily by position into pageFragments, and feed data is bound only when a
 * page is current or gets selected. The channels list, pageFragments, adapterRefreshing and
 * pendingPage are shared by the adapter, the tab holder and the loaders.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.BaseMainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.TabViewItem3;
import com.umeng.analytics.MobclickAgent;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道列表.
 */

public class FragmentChannel extends Fragment {

    private View rootView;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private View indicatorBar;
    /**
     * Read by index by the adapter, the tab holder, createPage and loadPageData. Normally the
     * first three entries are the fixed selected, recommend and follow tabs; in controls mode the
     * daily channel sits at index 2 and follow at index 3.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Keyed by adapter position, not by channel, so it is cleared whenever positions may now map
     * to different channels.
     */
    private Map<Integer, LikePostFeedView> pageFragments = new HashMap<>();
    /**
     * Last item picked in the filter picker for the first tab; passed back to the picker as its
     * preselection and reset to 0 by resetPages.
     */
    private int selectedChannelIndex;
    /**
     * True only while refreshAdapter or resetPages calls notifyDataSetChanged, which makes
     * getItemPosition return POSITION_NONE so the ViewPager drops and re-instantiates every page.
     */
    private boolean adapterRefreshing;

    OnSubscriptionChangedListener subscriptionListener;

    /**
     * Lets setupViewPager post at most one retry of setupIfNeeded per view lifetime; onDestroyView
     * resets it.
     */
    private boolean layoutPosted;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * -1 means no page is waiting; a queued index is applied once the pager exists and channels is
     * non-empty.
     */
    private int pendingPage = -1;

    /**
     * The only built-in channel with a fixed objectId, so containsChannel matches it by id and
     * channelKey keys it by id rather than by position.
     */
    private Channel createDailyChannel() {
            // 日赏
            Channel dailyChannel = new Channel();
            dailyChannel.setObjectId("56ebd926f3609a00545a5a73");
            dailyChannel.put("name", "日赏");
            dailyChannel.put("nameTr", "日賞");
            return dailyChannel;
    }

    /**
     * Builds three new channels without objectIds on every call, so callers can append to the
     * returned list. The follow tab is later recognised only by its empty id and its simplified
     * "name".
     */
    private List<Channel> defaultChannels() {
        Channel selected = new Channel();
        selected.put("name", "精选");
        selected.put("nameTr", "精選");
        Channel recommend = new Channel();
        recommend.put("name", "推荐");
        recommend.put("nameTr", "推薦");
        Channel follow = new Channel();
        follow.put("name", "关注");
        follow.put("nameTr", "關註");
        List<Channel> defaults = new ArrayList<>();
        defaults.add(selected);
        defaults.add(recommend);
        defaults.add(follow);
        return defaults;
    }

    /**
     * Orders the tabs as selected, recommend, daily, follow; used only in controls mode.
     */
    private List<Channel> createDefaultChannels() {
        List<Channel> defaults = defaultChannels();
        List<Channel> list = new ArrayList<>();
        list.add(defaults.get(0));
        list.add(defaults.get(1));
        list.add(createDailyChannel());
        list.add(defaults.get(2));
        return list;
    }

    /**
     * Reads serialized channels written by cacheChannels, falling back to the "MY_CHANNELS" key
     * when that cache is missing or empty. Each entry is parsed with LCObject.parseLCObject; an
     * entry that throws is skipped, and channels whose objectId is already in the list are not
     * added twice.
     */
    private void loadCachedChannels(List<Channel> list) {
        List<String> cached = (List<String>) ObjectPrefs.getObject(getContext(), "CREATE_TAB_CHANNELS");
        if (cached == null || cached.isEmpty()) {
            cached = (List<String>) ObjectPrefs.getObject(getContext(), "MY_CHANNELS");
        }
        if (cached == null) return;
        for (String json : cached) {
            try {
                Channel channel = (Channel) LCObject.parseLCObject(json);
                if (channel != null && !containsChannel(list, channel)) {
                    list.add(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A channel with an empty objectId never counts as present, so the id-less default tabs never
     * block a cached channel.
     */
    private boolean containsChannel(List<Channel> list, Channel channel) {
        String id = channel.getObjectId();
        if (TextUtils.isEmpty(id)) return false;
        for (Channel item : list) {
            if (id.equals(item.getObjectId())) return true;
        }
        return false;
    }

    /**
     * Compares lists by channelKey, so indexes 0 and 1 always match. Example: [selected,
     * recommend, follow, A] and [selected, recommend, follow, B] differ only at index 3 and return
     * false.
     */
    private boolean sameChannels(List<Channel> left, List<Channel> right) {
        if (left.size() != right.size()) return false;
        for (int i = 0; i < left.size(); i++) {
            if (!TextUtils.equals(channelKey(left.get(i), i), channelKey(right.get(i), i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when either list has fewer than three entries.
     */
    private boolean sameFirstThree(List<Channel> left, List<Channel> right) {
        if (left.size() < 3 || right.size() < 3) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (!TextUtils.equals(channelKey(left.get(i), i), channelKey(right.get(i), i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the new list keeps every old tab in place and only appends. Example: old [s, r, f,
     * A] with new [s, r, f, A, B] gives true; old [s, r, f, A, B] with new [s, r, f, A] gives
     * false because the left list is longer.
     */
    private boolean canReuseTabs(List<Channel> left, List<Channel> right) {
        if (!sameFirstThree(left, right) || left.size() > right.size()) {
            return false;
        }
        for (int i = 3; i < left.size(); i++) {
            if (!TextUtils.equals(channelKey(left.get(i), i), channelKey(right.get(i), i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the tab cache unless in controls mode. Before the pager exists it just replaces the
     * list and builds the pager; an identical list is ignored; an append-only change notifies the
     * adapter without clearing pages, so feeds already loaded keep their state; any other change
     * rebuilds all pages through refreshAdapter.
     */
    private void updateChannels(List<Channel> list, boolean writeCache) {
        if (!AppPrefs.isControlsMode(getContext())) {
            cacheChannels(list);
        }

        if (!isPagerReady()) {
            channels.clear();
            channels.addAll(list);
            setupViewPager();
            return;
        }

        if (sameChannels(channels, list)) {
            return;
        }

        // Must be computed before channels is overwritten, since it compares the old list with the
        // new one.
        boolean reuseTabs = canReuseTabs(channels, list);
        channels.clear();
        channels.addAll(list);
        if (reuseTabs && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            if (tabIndicator != null) {
                tabIndicator.notifyDataSetChanged();
            }
            applyPendingPage();
            return;
        }
        refreshAdapter();
    }

    /**
     * Clears pageFragments before notifying so instantiateItem builds fresh pages from the new
     * channels, then resets AppConstants.isLoginChecked and applies any queued page.
     */
    private void refreshAdapter() {
        if (pagerAdapter == null) return;
        adapterRefreshing = true;
        pageFragments.clear();
        pagerAdapter.notifyDataSetChanged();
        if (tabIndicator != null) {
            tabIndicator.notifyDataSetChanged();
        }
        adapterRefreshing = false;
        AppConstants.isLoginChecked = false;
        applyPendingPage();
    }

    /**
     * Runs only before the pager is built, giving the user tabs before the network answers: four
     * fixed tabs in controls mode, otherwise the three defaults plus cached channels.
     */
    private void initChannels() {
        if (isPagerReady()) return;
        channels.clear();
        if (AppPrefs.isControlsMode(getContext())) {
            channels.addAll(createDefaultChannels());
        } else {
            channels.addAll(defaultChannels());
            loadCachedChannels(channels);
        }
        setupViewPager();
    }

    /**
     * Target of the posted retry; it looks up the tab views again because the parent fragment's
     * view may exist by then, and it skips setup once an adapter has been created.
     */
    private void setupIfNeeded() {
        findTabViews();
        if (pagerAdapter != null || tabIndicator == null || viewPager == null) {
            return;
        }
        setupViewPager();
    }

    private boolean isPagerReady() {
        return pagerAdapter != null && viewPager != null && viewPager.getAdapter() != null;
    }

    /**
     * Looks in the parent fragment's view first and keeps that strip if found; otherwise it uses
     * this fragment's own layout, where tabIndicator may still come back null.
     */
    private void findTabViews() {
        View root = null;
        Fragment parent = getParentFragment();
        if (parent != null && parent.getView() != null) {
            root = parent.getView();
        }

        if (root != null) {
            TabPageIndicator parentTab = root.findViewById(R.id.tab_indicator);
            if (parentTab != null) {
                tabIndicator = parentTab;
                indicatorBar = root.findViewById(R.id.indicator_bar);
                return;
            }
        }

        if (rootView != null) {
            tabIndicator = rootView.findViewById(R.id.tab_indicator);
            indicatorBar = rootView.findViewById(R.id.indicator_bar);
        }
    }

    /**
     * If the tab strip or pager is missing, it posts one retry for after layout and returns.
     * Otherwise it creates the adapter once, wires the tab views, the reselect listener and the
     * page listener, applies any queued page (which needs pagerAdapter set) and finally checks the
     * launching intent for a channel to open.
     */
    private void setupViewPager() {
        findTabViews();
        if (tabIndicator == null || viewPager == null) {
            if (rootView != null && !layoutPosted) {
                layoutPosted = true;
                rootView.post(this::setupIfNeeded);
            }
            return;
        }

        if (pagerAdapter != null && viewPager.getAdapter() != null) {
            return;
        }

        pagerAdapter = new ChannelPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive, so instantiateItem also runs for neighbouring pages;
        // those get data only when selected, through loadPageData.
        viewPager.setOffscreenPageLimit(1);
        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        // Tab labels come from channels by position, so the list must hold an
                        // entry for every index the indicator asks for.
                        TabViewItem3 view = new TabViewItem3(getContext(), channels.get(position).getName());
                        return view;
                    }

                    @Override
                    public void setSelected(int position, boolean selected) {
                        // Reaches each tab view as a child of the indicator's first child
                        // LinearLayout. Only the first tab shows an icon, turned blue while
                        // selected; all others hide it.
                        LinearLayout layout = (LinearLayout) tabIndicator.getChildAt(0);
                        TabViewItem3 tabItem3 = (TabViewItem3) layout.getChildAt(position);
                        if (position == 0) {
                            tabItem3.showIcon();
                            if (selected) {
                                tabItem3.setBlue(true);
                            }else{
                                tabItem3.setBlue(false);
                            }
                        } else {
                            tabItem3.hideIcon();
                        }
                        if (selected) {
                            tabItem3.setSelectedState();
                        } else {
                            tabItem3.setNormalState();
                        }
                    }
                };
            }
        });

        // Tapping the already selected first tab opens the filter picker.
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (position == 0) {
                    showFilterDialog();
                }
            }
        });

        tabIndicator.setViewPager(viewPager);
        applyPendingPage();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Binds data for the newly selected page if it has not loaded yet, then logs an
                // analytics event named after the channel's objectId.
                loadPageData(position);
                MobclickAgent.onEvent(getActivity(), "channel_" + channels.get(position).getObjectId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        selectChannelFromIntent();
    }

    /**
     * Acts only when the host is a BaseMainActivity whose initialIndex is 1 and the intent has
     * subIndex 0; it then queues the index of the channel whose objectId equals the "channelId"
     * extra, and does nothing if none matches.
     */
    private void selectChannelFromIntent() {
        if (!(getActivity() instanceof BaseMainActivity)) return;
        if (getActivity().getIntent() == null) return;
        int mainIndex = ((BaseMainActivity) getActivity()).initialIndex;
        int page = getActivity().getIntent().getIntExtra("subIndex", -1);
        if (mainIndex != 1 || page != 0) return;
        String channelId = getActivity().getIntent().getStringExtra("channelId");
        if (TextUtils.isEmpty(channelId)) return;
        for (int i = 0; i < channels.size(); i++) {
            if (channelId.equals(channels.get(i).getObjectId())) {
                setPendingPage(i);
                return;
            }
        }
    }

    /**
     * Stores the page and tries it at once; if the pager is not ready, setupViewPager, an append
     * in updateChannels or refreshAdapter applies it later.
     */
    public void setPendingPage(int page) {
        pendingPage = page;
        applyPendingPage();
    }

    /**
     * Clamps to the last tab and switches without animation, then clears the queue so it applies
     * once. Example: pendingPage 7 with 5 channels selects index 4.
     */
    private void applyPendingPage() {
        if (pendingPage < 0 || viewPager == null || pagerAdapter == null || channels.isEmpty()) {
            return;
        }
        int index = Math.min(pendingPage, channels.size() - 1);
        viewPager.setCurrentItem(index, false);
        pendingPage = -1;
    }

    /**
     * A server channel with the same name but a real objectId is not treated as the follow tab.
     */
    private boolean isFollowChannel(Channel channel) {
        return channel != null && TextUtils.isEmpty(channel.getObjectId())
                && "关注".equals(channel.getString("name"));
    }

    /**
     * Position decides first: index 0 is the selected feed, index 1 the recommend feed with
     * pull-up loading, then the id-less follow tab wherever it sits, and any other tab is a
     * per-channel feed typed "channel_" plus its objectId.
     */
    private LikePostFeedView createPage(int position) {
        Channel channel = channels.get(position);
        LikePostFeedView fragment;
        if (position == 0) {
            fragment = new LikePostFeedView(getActivity(), true, true, false, channel.getName(), null, true, channel.getObjectId());
            fragment.setFeedType("create_feed_selected");
        } else if (position == 1) {
            fragment = new LikePostFeedView(getActivity(), true, true, true, "", null, false, "", true, "");
            fragment.setPullUpEnabled(true);
            fragment.setFeedType("create_feed_recommend");
        } else if (isFollowChannel(channel)) {
            fragment = new LikePostFeedView(getActivity(), true, true, true, "", null, true, "", true, "");
            fragment.setFeedType("create_feed_follow");
        } else {
            fragment = new LikePostFeedView(getActivity(), true, false, true, channel.getName(), null, true, channel.getObjectId());
            fragment.setFeedType("channel_" + channel.getObjectId());
        }
        fragment.setChannelId(channel.getObjectId());
        return fragment;
    }

    /**
     * Does nothing for an out-of-range position, a page not yet created, or a page whose loaded
     * flag is set. It picks the cloud function by the same rules as createPage and always binds
     * page 1.
     */
    private void loadPageData(int position) {
        if (position < 0 || position >= channels.size()) return;
        LikePostFeedView fragment = pageFragments.get(position);
        if (fragment == null || fragment.loaded) return;
        Channel channel = channels.get(position);
        if (position == 0) {
            // The first tab starts with an empty channelId, so its params are an empty map until
            // the filter picker rebinds it.
            fragment.bind(1, "getSelectedPosts2", buildChannelParams(true, ""));
        } else if (position == 1) {
            fragment.bind(1, "getRandomSelectedPosts", new HashMap<String, Object>());
        } else if (isFollowChannel(channel)) {
            fragment.bind(1, "getUserFeeds2", new HashMap<String, Object>());
        } else {
            fragment.bind(1, "getChannelPosts2", buildChannelParams(false, channel.getObjectId()));
        }
    }

    /**
     * An empty id yields an empty map. Otherwise multi wraps the id in a list under "channelIds",
     * and single mode puts it under "channelId"; example: (true, "x") gives {channelIds: ["x"]}.
     */
    private Map<String, Object> buildChannelParams(boolean multi, String channelId) {
        Map<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(channelId)) {
            return params;
        }
        if (multi) {
            List<String> ids = new ArrayList<>();
            ids.add(channelId);
            params.put("channelIds", ids);
        } else {
            params.put("channelId", channelId);
        }
        return params;
    }

    /**
     * With writeCache true it first shows local tabs through initChannels. Controls mode uses the
     * fixed list with no network call; otherwise visitors and signed-in users get different cloud
     * functions, and the returned channels are appended after the three defaults. The callbacks
     * run later, and initChannels returns early if the pager is already built.
     */
    private void loadChannels(final boolean writeCache) {
        if (writeCache) {
            initChannels();
        }
        if (AppPrefs.isControlsMode(getContext())) {
            updateChannels(createDefaultChannels(), writeCache);
            return;
        }
        if (LCUser.getCurrentUser() == null) {
            CloudApi.callFunction("getChannelsForVisitor", null,
                    new FunctionCallback<List<Channel>>() {
                        @Override
                        public void done(List<Channel> result, LCException error) {
                            // On failure the tabs already shown are kept. Otherwise the defaults
                            // are shown, plus any returned channels.
                            if (error != null) {
                                if (writeCache) initChannels();
                                return;
                            }
                            List<Channel> list = defaultChannels();
                            if (result != null && !result.isEmpty()) {
                                list.addAll(result);
                            }
                            updateChannels(list, writeCache);
                        }
                    });
            return;
        }
        CloudApi.callFunction("getMySubscribedChannels", null,
                new FunctionCallback<List<SubscribeChannel>>() {
                    @Override
                    public void done(List<SubscribeChannel> object, LCException e) {
                        if (e != null) {
                            if (writeCache) initChannels();
                            return;
                        }
                        List<Channel> list = defaultChannels();
                        if (object != null) {
                            // Null subscriptions and subscriptions without a channel are skipped;
                            // duplicates are not filtered here.
                            for (SubscribeChannel s : object) {
                                if (s != null && s.getChannel() != null) {
                                    list.add(s.getChannel());
                                }
                            }
                        }
                        updateChannels(list, writeCache);
                    }
                });
    }

    /**
     * Overwrites the previous cache on each call, writing an empty list when only the default tabs
     * exist. Each entry is the channel's toString, which loadCachedChannels reads back with
     * LCObject.parseLCObject.
     */
    private void cacheChannels(List<Channel> list) {
        List<String> cache = new ArrayList<>();
        // 前三个为固定 tab，不缓存
        for (int i = 3; i < list.size(); i++) {
            Channel c = list.get(i);
            if (c != null) {
                cache.add(c.toString());
            }
        }
        ObjectPrefs.putObject(getContext(), cache, "CREATE_TAB_CHANNELS");
    }

    /**
     * Positions 0 and 1 are keyed by position alone, the follow tab by its flag, other channels by
     * objectId, and an id-less channel by index; example: such a channel at index 5 gives "idx_5".
     */
    private String channelKey(Channel channel, int index) {
        if (index == 0) return "selected";
        if (index == 1) return "recommend";
        if (isFollowChannel(channel)) return "follow";
        String id = channel == null ? null : channel.getObjectId();
        if (!TextUtils.isEmpty(id)) return id;
        return "idx_" + index;
    }

    /**
     * channelIds and items are parallel arrays of twelve, and the picked position indexes both.
     * Index 0 has an empty id, which builds the same empty params as the initial load. A pick
     * scrolls the current page to top, remembers the index and rebinds the first tab's page.
     */
    private void showFilterDialog() {
        final String[] channelIds = {"", "56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618", "56ebdbaf731956005c24be9a", "56f5f82a75c4cd4ccfc39ba3",
                "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f", "5a25149b0b616000459af427", "58e728258d6d81006174b7f1",
                "5a431d142f301e003ceb27ff", "5aefccf8fb4ffe0068c149d3", "5b703c4ba22b9d0031849e61"};
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(getContext(), 1, selectedChannelIndex);
        List<String> items = Arrays.asList("全部", "语音", "写字", "原创", "笔记", "配图", "绘画", "随笔", "音乐", "视频", "新诗", "故事");
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopCurrentPage();
                selectedChannelIndex = position;
                LikePostFeedView first = pageFragments.get(0);
                first.bind(1, "getSelectedPosts2", buildChannelParams(true, channelIds[position]));
                builder.dismiss();
            }
        });
    }

    /**
     * Rebuilds every page like refreshAdapter but also resets the filter choice, and leaves the
     * login flag and any queued page alone.
     */
    public void resetPages() {
        if (pagerAdapter == null || pageFragments == null) return;
        selectedChannelIndex = 0;
        adapterRefreshing = true;
        pageFragments.clear();
        pagerAdapter.notifyDataSetChanged();
        if (tabIndicator != null) {
            tabIndicator.notifyDataSetChanged();
        }
        adapterRefreshing = false;
    }

    /**
     * Passes false, so no local tabs are rebuilt; only the server result reaches updateChannels.
     */
    public void reloadChannels() {
        loadChannels(false);
    }

    public View getIndicatorBar() {
        return indicatorBar;
    }

    /**
     * Returns the application instance when detached, so calls to ObjectPrefs and AppPrefs from
     * late callbacks still get a context.
     */
    @Override
    public Context getContext() {
        Context context = getActivity();
        return context == null ? XichuangzhuApplication.getInstance() : context;
    }

    /**
     * Scrolls the visible page to top; any exception is swallowed.
     */
    public void stopCurrentPage() {
        try {
            if (viewPager == null) return;
            LikePostFeedView fragment = pageFragments.get(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.scrollToTop();
            }
        } catch (Exception e) {
        }
    }

    public void setSubscriptionListener(OnSubscriptionChangedListener listener) {
        this.subscriptionListener = listener;
    }

    /**
     * Same as reloadChannels: a server fetch without the local first pass.
     */
    public void reloadChannelsFromServer() {
        loadChannels(false);
    }

    /**
     * Only request code 11 notifies the listener; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && subscriptionListener != null) {
            subscriptionListener.onAction();
        }
    }

    /**
     * The pager comes from this layout; the tab strip is looked up before loadChannels so setup
     * can finish at once, and if the parent's view is not ready yet the posted retry covers it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        viewPager = rootView.findViewById(R.id.view_pager);
        findTabViews();
        loadChannels(true);
        return rootView;
    }

    /**
     * Saves the LikePost items of each created page under that page's getChannelKey, skipping
     * pages with no posts and dropping other item types; errors are ignored. It then drops the
     * adapter and pages so the next onCreateView builds a new pager, while the channels list is
     * kept.
     */
    @Override
    public void onDestroyView() {
        try {
            for (LikePostFeedView view : pageFragments.values()) {
                if (view == null) continue;
                List<Object> feedItems = view.getItemsList();
                if (feedItems == null || feedItems.isEmpty()) continue;
                List<String> cacheItems = new ArrayList<>();
                for (Object item : feedItems) {
                    if (item instanceof LikePost) {
                        cacheItems.add(((LikePost) item).toString());
                    }
                }
                if (!cacheItems.isEmpty()) {
                    ObjectPrefs.putObject(getActivity(), cacheItems, view.getChannelKey());
                }
            }
        } catch (Exception e) {
        }
        pagerAdapter = null;
        pageFragments.clear();
        layoutPosted = false;
        super.onDestroyView();
    }


    public interface OnSubscriptionChangedListener {
        void onAction();
    }

    /**
     * When a cached avatar URL is set, passes it to the visible page's markFollowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewPager == null) return;
        LikePostFeedView fragment = pageFragments.get(viewPager.getCurrentItem());
        if (fragment != null && !TextUtils.isEmpty(AppConstants.cachedAvatarUrl)) {
            fragment.markFollowed(AppConstants.cachedAvatarUrl);
        }
    }

    /**
     * Reapplies the background colour to the bar and the tab strip, and redraws the tabs only when
     * the pager is fully set up.
     */
    public void relyout() {
        findTabViews();
        int bg = getResources().getColor(R.color.backgroundColor);
        if (indicatorBar != null) {
            indicatorBar.setBackgroundColor(bg);
        }
        if (tabIndicator != null && pagerAdapter != null && viewPager != null && viewPager.getAdapter() != null) {
            tabIndicator.setBackgroundColor(bg);
            tabIndicator.notifyDataSetChanged();
        } else if (tabIndicator != null) {
            tabIndicator.setBackgroundColor(bg);
        }
    }

    /**
     * Pages are plain views; the View returned by instantiateItem is also the key object.
     */
    private class ChannelPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // while refreshing, force every page to be recreated
            if (adapterRefreshing) {
                return POSITION_NONE;
            }
            // Outside a refresh, pages keep their positions, so appending tabs does not rebuild
            // pages that already exist.
            return POSITION_UNCHANGED;
        }

        /**
         * Reuses the cached page for this position or creates one. Its root view is detached from
         * any old parent first, since an Android view can have only one parent. Data is bound only
         * for the current item.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LikePostFeedView fragment = pageFragments.get(position);
            if (fragment == null) {
                fragment = createPage(position);
                pageFragments.put(position, fragment);
            }
            View pageView = fragment.getRootView();
            if (pageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) pageView.getParent()).removeView(pageView);
            }
            container.addView(pageView);
            if (viewPager != null && position == viewPager.getCurrentItem()) {
                loadPageData(position);
            }
            return pageView;
        }

        /**
         * Only the view is removed; the LikePostFeedView stays in pageFragments, so returning to
         * the page reuses its loaded feed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
