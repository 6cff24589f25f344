/*
 * Shows a user's profile page, either the signed-in user's own or another user's, with a header,
 * follow and chat buttons, and two tabs: posts and study records. onCreate picks the target user
 * from a "userId" extra (loaded by the "getUserById" RPC), from the signed-in account, or from a
 * serialized "user" extra. It then runs initViews, loadChannelStats, and fetchUser followed by
 * checkStatus. checkStatus loads the follow and block flags and calls refreshViews, whose first
 * call builds the tabs. Reselecting the posts tab opens a channel and month picker. Its choices
 * are kept in channelId, filterYear and filterMonth, and applyDateFilter pushes them to the post
 * fragment.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.cache.LCIMProfileCache;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.bigkoo.pickerview.TimePickerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.fragment.MyPostFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.plan.StudyRecordFragment;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.MonthTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UserHeaderView;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pull-to-refresh and load-more listener for the shared refresh layout and forwards
 * each event to the fragment on the visible page.
 */
public class MyHomePageActivity extends XCZBaseFragmentActivity implements
        OnLoadMoreListener, OnRefreshListener {
    /**
     * The profile being shown. fetchUser and onResume replace it with a fresher copy that has the
     * counter fields filled in.
     */
    public LCUser user;
    private ViewPager viewPager;
    private Toolbar toolbar;

    private TextView nameView;
    private UserHeaderView headerView;
    private ImageView vipBadge;
    private RelativeLayout followLayout;
    private TextView followText;
    private AppBarLayout appBarLayout;
    private View backButton;
    private ImageView chatButton;
    private ImageView moreButton;

    /**
     * Public so the page fragments can reach the shared refresh layout.
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * Set to true at the start of onCreate. It becomes false only after the "getUserById" RPC
     * succeeds, or when the "flag" extra says so.
     */
    private boolean isSelf;
    /**
     * The relation flags below are filled by checkStatus from the "getUserRelationData" result and
     * start as false. followed is also toggled by the follow button after a successful server
     * call.
     */
    private boolean blocked;
    private boolean blockedBy;
    private boolean followed;
    private boolean followedBy;
    public boolean followedEachOther;

    /**
     * Keys passed to fetchObject, so only the two counters used in the tab titles are refetched.
     */
    private static final String USER_FIELDS = "postsCount,studiedWorksCount";

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter2 pagerAdapter;
    private MyPostFragment postFragment;
    private StudyRecordFragment studyFragment;
    private TabLayout tabLayout;
    /**
     * Stays null until loadChannelStats returns a non-empty list. While it is null,
     * showChannelPicker does nothing.
     */
    private List<LCObject> channelStats;
    /**
     * Row index chosen in the channel picker, where 0 is the "all" row. It is passed to the picker
     * as the current selection. refreshTabTitles rewrites tab 0 only while it is 0.
     */
    private int selectedTab;

    private Bundle extras;
    public int currentPage = 1;
    public final int pageSize = 15;

    /**
     * Set once by setupTabs. It keeps onLoadMore, onRefresh and onResume away from viewPager and
     * the fragments before they exist.
     */
    private boolean initialized = false;

    /**
     * Label plus count, for example "Posts 12" when postsCount is 12. It needs user to be
     * non-null.
     */
    private String getPostsTitle() {
        return getString(R.string.posts) + " " + user.getInt("postsCount");
    }

    /**
     * Runs after the relation data arrives, or at once when nobody is signed in. The first call
     * creates the tabs and later calls only retitle them.
     */
    private void refreshViews() {
        setupTabs();
        updateChatButton();
        updateHeaderFollow();
        hideIfUserClosed();
    }

    /**
     * Runs last in refreshViews so it overrides the chat button visibility that updateChatButton
     * just set.
     */
    private void hideIfUserClosed() {
        if (XczUser.isUserClosed(user)) {
            chatButton.setVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches this user's per-channel rows that have at least one post, largest count first. The
     * channel object is included so the picker can read its name and id without another request.
     * Only a non-empty result is stored. Errors and empty lists leave the previous value in place.
     */
    private void loadChannelStats() {
        LCQuery<LCObject> query = new LCQuery<>("UserChannelStatistic");
        query.whereEqualTo("user", user);
        query.whereGreaterThan("postsCount", 0);
        // This order matters: picker row positions are mapped straight back to indices in this
        // list.
        query.addDescendingOrder("postsCount");
        query.include("channel");
        CloudApi.findObjects(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                if (list != null && list.size() > 0) {
                    channelStats = list;
                }
            }
        });
    }

    /**
     * Binds the header views and fills them. For another user it falls back to parsing the
     * serialized "user" extra. For the own profile it always uses the signed-in account and hides
     * chat and follow. If no user can be found it returns early and leaves the name blank.
     */
    private void loadUserInfo() {
        nameView = findViewById(R.id.name);
        vipBadge = findViewById(R.id.icon_v);
        headerView = findViewById(R.id.head);
        LogUtils.e("flag==" + isSelf);
        if (!isSelf) {
            followLayout.setVisibility(View.VISIBLE);
            // extras is non-null here. isSelf can only be false with user still null when it came
            // from the "flag" extra, because the RPC path sets user first.
            if (user == null) user = (LCUser) LCObject.parseLCObject(extras.getString("user"));
            if (user == null) return;
            LCUser u = user;
            headerView.setData(u, false);
        } else {
            chatButton.setVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
            user = LCUser.getCurrentUser();
            if (user == null) return;
            headerView.setData(user, true);
        }
        nameView.setText(user.getUsername());
        if (CommonUtils2.isMember(user)) {
            vipBadge.setVisibility(View.VISIBLE);
        } else {
            vipBadge.setVisibility(View.GONE);
        }
        // Controls mode hides chat regardless of the branch above.
        if (AppPrefs.isControlsMode(this)) {
            chatButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs user to be set, because it reads its id and counters. Only the first call builds the
     * pager; later calls fall through to refreshTabTitles.
     */
    private void setupTabs() {
        if (initialized) {
            refreshTabTitles();
            return;
        }
        initialized = true;
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        postFragment = new MyPostFragment();
        fragments.add(postFragment);
        studyFragment = new StudyRecordFragment();
        Bundle studyArgs = new Bundle();
        // The study fragment gets the user id as an argument. The post fragment gets none and
        // receives its filters later through applyDateFilter.
        studyArgs.putString("userId", user.getObjectId());
        studyFragment.setArguments(studyArgs);
        fragments.add(studyFragment);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tomato));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(this, 1.0F));
        tabLayout.setTabTextColors(getResources().getColor(R.color.tab_unselected),
                getResources().getColor(R.color.tomato));
        pagerAdapter = new TabPagerAdapter2(
                getSupportFragmentManager(),
                fragments,
                new String[]{getPostsTitle(), getStudiedTitle()}
        );
        viewPager.setAdapter(pagerAdapter);
        // With a limit equal to the page count (2), both fragments stay alive, so switching tabs
        // does not rebuild them and drop their loaded pages.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // 自定义 tab view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The custom views hold a TextView with id username. refreshTabTitles and the
                // channel picker write their labels into it.
                tab.setCustomView(pagerAdapter.createTabView(this, i));
            }
        }
        // 监听 tab 选中事件，"全部"tab 重复选中时弹出筛选
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // no-op
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // no-op
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only a tap on the posts tab while it is already selected opens the picker. The
                // first tap just switches to it.
                if (tab.getPosition() == 0) {
                    showChannelPicker();
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Fades the header as the bar collapses. Offset 0 gives alpha 1 and a full
                // collapse gives 0. For example, a range of 300 at offset -150 gives 0.5.
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                float offsetAlpha = (float) Math.abs(offset) / totalScrollRange;
                headerView.setAlphaStatus(1 - offsetAlpha);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clears the end-of-list state left by the previous page so load-more works on the
                // newly shown one.
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds the overflow menu. The own profile gets two entries. Another user's profile gets a
     * report entry, plus a block or unblock entry when someone is signed in. Handlers dispatch on
     * row index 0 or 1.
     */
    private void showMoreMenu() {
        List<String> items = new ArrayList<>();
        if (isSelf) {
            items.add(getString(R.string.profile_setting));
            items.add(getString(R.string.xt_item_title1));
        } else {
            items.add("举报用户");
            if (LCUser.getCurrentUser() != null) {
                if (blocked) {
                    items.add(getString(R.string.cancel_ban));
                } else {
                    items.add(getString(R.string.ban));
                }
            }
        }
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any row tapped while signed out, including report, opens login instead.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                    builder.dismiss();
                    return;
                }
                if (i == 0) {
                    if (isSelf) {
                        startActivity(new Intent(MyHomePageActivity.this, UserInfoActivity.class));
                    } else {
                        com.daltetec.com.xichuangzhu.utils.PostUtils.showReportUserDialog(MyHomePageActivity.this, user.getObjectId());
                    }
                } else if (i == 1) {
                    if (!isSelf) {
                        if (blocked) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("userId", LCUser.getCurrentUser().getObjectId());
                            if (user == null) return;
                            params.put("targetUserId", user.getObjectId());
                            // blocked flips only on success, so the next time the menu opens its
                            // label matches the server state.
                            CloudApi.callFunction("unblockUser", params, new FunctionCallback() {
                                @Override
                                public void done(Object o, LCException e) {
                                    if (e == null) {
                                        ToastUtils.showMessage("移除黑名单成功");
                                        blocked = false;
                                    } else {
                                        ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(MyHomePageActivity.this, e, R.string.unable_to_connect));
                                    }
                                }
                            });
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("userId", LCUser.getCurrentUser().getObjectId());
                            if (user == null) return;
                            params.put("targetUserId", user.getObjectId());
                            CloudApi.callFunction("blockUser", params, new FunctionCallback() {

                                @Override
                                public void done(Object o, LCException e) {
                                    if (e == null) {
                                        ToastUtils.showMessage("加入黑名单成功");
                                        blocked = true;
                                    } else {
                                        ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(MyHomePageActivity.this, e, R.string.unable_to_connect));
                                    }
                                }
                            });
                        }
                    } else {
                        // On the own profile, the second entry calls the "fixUserCounts" cloud
                        // function with no parameters and ignores the result.
                        CloudApi.callFunction("fixUserCounts", null, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, LCException e) {}
                        });
                    }
                }
                builder.dismiss();
            }
        });
    }

    int filterYear = 0;
    int filterMonth = 0;

    /**
     * Turns filterYear and filterMonth into a start and end in seconds. Zero for both means no
     * date limit. The current channelId is always sent along, so each change re-sends both filters
     * together.
     */
    private void applyDateFilter() {
        long startTime = 0;
        long endTime = 0;
        if (filterYear > 0 && filterMonth > 0) {
            startTime = MonthTimeUtils.getMonthStartSeconds(filterYear, filterMonth);
            endTime = MonthTimeUtils.getMonthEndSeconds(filterYear, filterMonth);
        }
        postFragment.setChannelAndDateRange(channelId, startTime, endTime);
    }

    /**
     * If there is no user, it runs r directly on the calling thread. Otherwise it refetches the
     * counters and runs r on the UI thread even when the fetch fails, keeping the old user object.
     * This means checkStatus always runs after it.
     */
    private void fetchUser(Runnable r) {
        if (user == null) {
            r.run();
        } else {
            CloudApi.fetchObject(user, USER_FIELDS, new GetCallback<LCObject>() {
                @Override
                public void done(LCObject lcObject, LCException e) {
                    if (e == null && lcObject instanceof LCUser) {
                        user = (LCUser) lcObject;
                    }
                    runOnUiThread(r);
                }
            });
        }
    }

    /**
     * An empty string means all channels.
     */
    private String channelId = "";

    /**
     * 显示频道选择 Picker
     */
    private void showChannelPicker() {
        if(channelStats==null||channelStats.size()==0) return ;
        // When a month is active, row 1 is a clear-month row, which shifts every channel row down
        // by one.
        boolean showMonthFilter = (filterYear > 0 && filterMonth > 0);
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this, 0,
                selectedTab, filterYear, filterMonth);

        List<String> items = new ArrayList<>();
            // Row 0 is always the total, using the user's postsCount.
            items.add("全部 " + user.getInt("postsCount"));

            if (showMonthFilter) {
                items.add(getString(R.string.plan_select_store_month));
            }
            for (LCObject s : channelStats) {
                LCObject ch = s.getLCObject("channel");
                String name = ch.getString("name");
                int count = s.getInt("postsCount");
                if (count > 0) {
                    items.add(name + " " + count);
                }
            }
        builder.setShowHeader(true);

        final List<String> finalItems = items;
        final boolean finalShowMonthFilter = showMonthFilter;
        builder.showItems(finalItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Clearing the month keeps the selected channel and selectedTab, and only resets
                // the date range.
                if (finalShowMonthFilter && pos == 1) {
                    filterYear = 0;
                    filterMonth = 0;
                    applyDateFilter();
                    builder.dismiss();
                    return;
                }
                // Choosing the row that is already selected just closes the sheet, with no
                // refetch.
                if (selectedTab == pos) {
                    builder.dismiss();
                    return;
                }
                selectedTab = pos;
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.username)).setText(finalItems.get(pos));
                }
                if (pos == 0) {
                    channelId = "";
                } else {
                    if (finalShowMonthFilter) {
                        // Maps the row back to channelStats. For example, row 3 maps to index 1
                        // when the month row is shown, and to index 2 when it is not.
                        channelId = channelStats.get(pos - 2).getLCObject("channel").getObjectId();
                    } else {
                        channelId = channelStats.get(pos - 1).getLCObject("channel").getObjectId();
                    }
                }
                applyDateFilter();
                builder.dismiss();
            }
        });
        // The header opens the year-month picker, which sets the date filter through
        // showDatePicker.
        builder.setHeaderClickListener(new PickerBottomSheet.YearMonthAdapter.HeaderClickListener() {
            @Override
            public void onHeaderClick(Object obj) {
                builder.dismiss();
                showDatePicker();
            }
        });
    }

    private String getStudiedTitle() {
        return getString(R.string.studied) + " " + user.getInt("studiedWorksCount");
    }

    /**
     * Only matters for another user's profile. A privacy value of 2 hides chat. A value of 1 shows
     * it only after a mutual follow. Any other value shows it. Controls mode then hides it in
     * every case.
     */
    private void updateChatButton() {
        if (isSelf) return;
        int chatState = com.daltetec.com.xichuangzhu.model.XczUser.getChatPrivacy(user);
        LogUtils.e("chatState==" + chatState);
        if (chatState == 2) {
            chatButton.setVisibility(View.GONE);
        } else if (chatState == 1) {
            if (followedEachOther) {
                chatButton.setVisibility(View.VISIBLE);
            } else {
                chatButton.setVisibility(View.GONE);
            }
        } else {
            chatButton.setVisibility(View.VISIBLE);
        }
        if (AppPrefs.isControlsMode(this)) {
            chatButton.setVisibility(View.GONE);
        }
    }

    /**
     * When signed out, it skips the relation lookup, so all flags stay false. Otherwise it asks
     * the "getUserRelationData" function for the current user's relation to this profile.
     * refreshViews runs after the reply, even on error, so the tabs are still built.
     */
    private void checkStatus() {
        if (LCUser.getCurrentUser() == null) {
            refreshViews();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        if (user != null) {
            params.put("targetUserId", user.getObjectId());
        }
        CloudApi.callFunction("getUserRelationData", params, new FunctionCallback() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    Map<String, Object> map;
                    try {
                        map = (Map<String, Object>) o;
                        // A missing key or non-Boolean value makes these casts throw. The
                        // exception is caught below, and any fields assigned before the failing
                        // key keep their new values.
                        blocked = (Boolean) map.get("blocked");
                        blockedBy = (Boolean) map.get("blockedBy");
                        boolean myfollow = (Boolean) map.get("followed");
                        boolean otherfollow = (Boolean) map.get("followedBy");
                        followedEachOther = (Boolean) map.get("followedEachOther");
                        LogUtils.e("follow==" + myfollow + "=" + otherfollow + "=" + followedEachOther);
                        // Copies the server's follow flags into the fields and sets the follow
                        // button text.
                        updateFollowState(myfollow, otherfollow);
                    } catch (Exception ignored) {
                    }
                }
                refreshViews();
            }
        });
    }

    private void updateHeaderFollow() {
        if (headerView != null) {
            headerView.setFollowedEachOther(followedEachOther);
        }
    }

    /**
     * 刷新两个 tab 标题中的计数
     */
    private void refreshTabTitles() {
        if (user == null || tabLayout == null) return;
        String[] newTitles = new String[]{getPostsTitle(), getStudiedTitle()};
        // 更新 adapter 标题
        if (pagerAdapter != null) {
            // The custom tab views do not pick up adapter titles by themselves, so their TextViews
            // are set directly below.
            pagerAdapter.setTitles(newTitles);
        }
        // 更新第二个 tab 的 custom view 文字
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab1 != null && tab1.getCustomView() != null) {
            ((TextView) tab1.getCustomView().findViewById(R.id.username)).setText(newTitles[1]);
        }
        // 只有"全部"是默认选中时才刷新，不要覆盖用户手动选的频道文字
        if (selectedTab == 0) {
            TabLayout.Tab tab0 = tabLayout.getTabAt(0);
            if (tab0 != null && tab0.getCustomView() != null) {
                ((TextView) tab0.getCustomView().findViewById(R.id.username)).setText(newTitles[0]);
            }
        }
    }

    /**
     * Binds the views and listeners, then fills the header. chatButton and followLayout are
     * assigned before loadUserInfo runs, because it changes their visibility. This method must run
     * before setupTabs, which uses appBarLayout and refreshLayout.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.page_view);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        followLayout = findViewById(R.id.follow);
        followText = findViewById(R.id.follow_text);
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                    return;
                }
                // When not following, it follows at once. When already following, it asks for
                // confirmation before unfollowing. In both cases followed flips only after the
                // server call succeeds.
                if (!followed) {
                    CloudApi.followUser(user.getObjectId(), new FunctionCallback() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null) {
                                followed = !followed;
                                ToastUtils.showMessage("关注成功");
                                updateFollowState(followed, followedBy);
                                // Stores the followed user's object id in
                                // AppConstants.cachedAvatarUrl.
                                AppConstants.cachedAvatarUrl = user.getObjectId();
                            }
                        }
                    });
                } else {
                    Dialog dialog = DialogBuilders.createDialogBuilder(MyHomePageActivity.this)
                            .setMessage("确定取消关注吗？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CloudApi.unfollowUser(user.getObjectId(), new FunctionCallback() {

                                        @Override
                                        public void done(Object o, LCException e) {
                                            if (e == null) {
                                                followed = !followed;
                                                updateFollowState(followed, followedBy);
                                                ToastUtils.showMessage("取消关注成功");
                                            }
                                        }
                                    });
                                }
                            }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    // On large screens the dialog is widened to 90% of the screen width, for
                    // example 1440 px on a 1600 px screen.
                    if (ScreenUtils.isLargeScreen(MyHomePageActivity.this) && dialog.getWindow() != null) {
                        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(MyHomePageActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        });
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chatButton = findViewById(R.id.chat);
        appBarLayout = findViewById(R.id.appbar);
        moreButton = findViewById(R.id.more);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: phone bound, then followed, then signed in. Because
                // followed is false when signed out, a signed-out user sees the follow toast.
                if (!com.daltetec.com.xichuangzhu.controls.PhoneBindChecker.ensurePhoneBound(MyHomePageActivity.this)) {
                    return;
                }
                if (!followed) {
                    ToastUtils.showToast("关注对方后才可私信");
                } else {
                    if (LCUser.getCurrentUser() == null) {
                        startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                    } else {
                        LCChatKitUser chatUser = new LCChatKitUser(user.getObjectId(),
                                user.getUsername(), user.getLCFile("avatar") == null ? null : user.getLCFile("avatar").getUrl());
                        // Caches the peer's name and avatar URL for the conversation screen. The
                        // URL is null when the user has no avatar file.
                        LCIMProfileCache.getInstance().cacheUser(chatUser);

                        Intent newIntent = new Intent(MyHomePageActivity.this, LCIMConversationActivity.class);
                        newIntent.putExtra(LCIMConstants.PEER_ID, user.getObjectId());
                        startActivity(newIntent);
                    }
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        loadUserInfo();
    }

    @Override
    protected Boolean getStatusbar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 27 && resultCode == RESULT_OK) {
            if (postFragment != null) {
                postFragment.finishLoadMore();
            }
        }
    }


    /**
     * With a "userId" extra, nothing is built until the RPC returns, and a failure closes the
     * page. Without it, the optional "flag" extra decides isSelf, which defaults to true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home_page);

        extras = getIntent().getExtras();
        isSelf = true;
        if (extras != null && !TextUtils.isEmpty(extras.getString("userId"))) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", extras.getString("userId"));
            CloudApi.callRpc("getUserById", params, new FunctionCallback<LCUser>() {
                @Override
                public void done(LCUser loadedUser, LCException e) {
                    System.out.println("==========");
                    if (e != null || loadedUser == null) {
                        ToastUtils.showMessage(getString(R.string.unable_to_connect));
                        finish();
                        return;
                    }
                    // isSelf must be false before initViews so that loadUserInfo takes the
                    // other-user branch.
                    isSelf = false;
                    user = loadedUser;
                    initViews();
                    loadChannelStats();
                    fetchUser(() -> checkStatus());
                }
            });
        } else {
            if (extras != null && extras.containsKey("flag")) {
                isSelf = extras.getBoolean("flag");
            }
            initViews();
            loadChannelStats();
            fetchUser(() -> checkStatus());
        }
    }

    /**
     * Ignored until the tabs exist. Otherwise the event goes to the fragment on the current page.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!initialized) return;
        if (viewPager.getCurrentItem() == 0) {
            postFragment.finishRefresh();
        } else if (viewPager.getCurrentItem() == 1) {
            studyFragment.loadNextPage();
        }
    }


    @Override
    protected void onPause() {
        // Uses the loaded user's id, or the "userId" extra while the RPC is still pending. The
        // "user:" key marked in onResume is unmarked here, so the mark lasts only while this page
        // is in front.
        String uid = null;
        if (user != null) uid = user.getObjectId();
        else if (extras != null) uid = extras.getString("userId");
        if (!TextUtils.isEmpty(uid)) {
            com.daltetec.com.xichuangzhu.push.SocialNotifier.unmarkHandled("user:" + uid);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uid = null;
        if (user != null) uid = user.getObjectId();
        else if (extras != null) uid = extras.getString("userId");
        // Marks this user's key as handled and cancels any notification posted under it.
        if (!TextUtils.isEmpty(uid)) {
            com.daltetec.com.xichuangzhu.push.SocialNotifier.markHandled("user:" + uid);
            com.daltetec.com.xichuangzhu.push.SocialNotifier.cancelNotification(this, "user:" + uid);
        }
        // Counters are refetched only for the own profile, once the tabs exist and someone is
        // signed in, so returning to the page retitles the tabs with current counts.
        if (!isSelf || !initialized || user == null || LCUser.getCurrentUser() == null) return;
        CloudApi.fetchObject(user, USER_FIELDS, new GetCallback<LCObject>() {
            @Override
            public void done(LCObject lcObject, LCException e) {
                if (e == null && lcObject instanceof LCUser) {
                    user = (LCUser) lcObject;
                    runOnUiThread(() -> refreshTabTitles());
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Ignored until the tabs exist. Otherwise the event goes to the fragment on the current
        // page.
        if (!initialized) return;
        if (viewPager.getCurrentItem() == 0) {
            postFragment.finishLoadMore();
        } else if (viewPager.getCurrentItem() == 1) {
            studyFragment.refreshRecords();
        }
    }

    /**
     * Opens a year-and-month picker (the first two type flags enabled). The chosen month becomes
     * the post date filter. The picker starts on the active filter month, or on today.
     */
    public void showDatePicker() {
        TimePickerView pickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(java.util.Calendar.YEAR);
                // Calendar months are 0-based, so March reads as 2 and is stored as 3. The same
                // offset is undone when the picker is reopened.
                int month = calendar.get(java.util.Calendar.MONTH) + 1;
                filterYear = year;
                filterMonth = month;
                int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                applyDateFilter();
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setTitleText("选择年月")
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(android.R.color.black))
                .setSubmitColor(getResources().getColor(android.R.color.holo_blue_dark))
                .setCancelColor(getResources().getColor(android.R.color.holo_red_dark))
                .build();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        if (filterYear > 0 && filterMonth > 0) {
            // Day 1 is set before month so the date cannot overflow. On the 31st, choosing April
            // would otherwise resolve to May 1.
            cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
            cal.set(java.util.Calendar.YEAR, filterYear);
            cal.set(java.util.Calendar.MONTH, filterMonth - 1);
        } else {
            cal.setTime(new Date());
        }
        pickerView.setDate(cal);
        pickerView.show();
    }

    public void refreshPostList() {
        postFragment.finishLoadMore();
    }

    /**
     * Stores both flags and switches the follow button label. followedBy is only stored here.
     */
    public void updateFollowState(boolean follow, boolean if_follow) {
        followed = follow;
        followedBy = if_follow;
        if (!follow) {
            followText.setText(getString(R.string.follow));
        } else {
            followText.setText(getString(R.string.followed));
        }
    }


}
