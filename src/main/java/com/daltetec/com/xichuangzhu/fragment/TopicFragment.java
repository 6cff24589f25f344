/*
 * Builds a scrollable page of sections on every refresh: an optional ad banner, a navigation view,
 * then the enabled sections in their stored order. A refresh bumps requestId, rebuilds the
 * sections, counts the TopicItemViews as pending, fetches ads and arms an 8-second timeout. Item
 * callbacks and the ad callback report through checkFinished. When ads are done and pendingItems
 * reaches zero, or the timeout fires first, finishIfCurrent ends the refresh animation. Callbacks
 * carrying an older requestId are dropped, so a stale load cannot end a newer refresh.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.topic.TopicTagView;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DiscoverSectionOrderHelper;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.widget.FindNavigationView;
import com.daltetec.com.xichuangzhu.widget.SelectBannerPager;
import com.daltetec.com.xichuangzhu.widget.TopicItemView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TopicFragment extends Fragment{
    private View rootView;
    private LinearLayout sectionContainer;
    private SmartRefreshLayout refreshLayout;
    private SelectBannerPager bannerPager;
    private ScrollView scrollView;
    private List<TopicItemView> itemViews;
    /**
     * Created with no Looper argument, so it posts to the constructing thread. It only ever holds
     * the refresh timeout.
     */
    private final Handler handler = new Handler();
    private RelativeLayout notificationButton;
    private TextView badgeView;
    private ScrollListener scrollListener;
    /**
     * True during down and move, and cleared 120 ms after up or cancel. Passed to the listener as
     * the dragging flag.
     */
    private boolean touching;
    // Incremented per refresh; callbacks carrying an older id are ignored
    private int requestId;
    /**
     * Number of TopicItemViews built for the current request that have not yet reported loaded.
     */
    private int pendingItems;
    /**
     * True while the ad request for the current refresh is outstanding.
     */
    private boolean loading;
    /**
     * Set by startRefresh and cleared only by finishIfCurrent, which runs on completion or
     * timeout. refreshIfIdle checks it.
     */
    private boolean refreshing;
    private static final int TIMEOUT_MS = 8000;

    /**
     * Receives the scroll Y offset and whether a touch is in progress, or ended less than 120 ms
     * ago.
     */
    public interface ScrollListener {

        void onScroll(int y, boolean dragging);
    }

    /**
     * Rebuilds the container from scratch. A section is skipped if it is not enabled, if it is
     * AGENT while controls mode is on, or if its kind is 0 or less. POST_TAG gets a tag view that
     * is not added to itemViews, so only TopicItemViews count toward pendingItems.
     */
    private void buildSections(int requestId) {
        if (sectionContainer == null) {
            return;
        }
        sectionContainer.removeAllViews();
        // removeAllViews already detached the old banner, so the stale reference is dropped before
        // reloadBanner runs.
        bannerPager = null;
        itemViews = new ArrayList<>();
        // Uses the ads cached from an earlier fetch. loadAds calls reloadBanner again once fresh
        // ads arrive.
        reloadBanner();
        sectionContainer.addView(new FindNavigationView(getContext()));
        List<DiscoverSectionOrderHelper.Section> order = DiscoverSectionOrderHelper.getSectionOrder(getContext());
        Set<String> enabled = DiscoverSectionOrderHelper.getEnabledSectionKeys(getContext());
        boolean simpleMode = AppPrefs.isControlsMode(getContext());
        for (DiscoverSectionOrderHelper.Section section : order) {
            if (!enabled.contains(section.key)) {
                continue;
            }
            if (simpleMode && section == DiscoverSectionOrderHelper.Section.AGENT) {
                continue;
            }
            if (section == DiscoverSectionOrderHelper.Section.POST_TAG) {
                sectionContainer.addView(new TopicTagView(getContext()));
                continue;
            }
            int kind = section.kind;
            if (kind <= 0) {
                continue;
            }
            // The lambda captures this refresh's id, so the item reports against the refresh that
            // built it.
            TopicItemView itemView = new TopicItemView(getContext(), kind, requestId, () -> onItemLoaded(requestId));
            itemViews.add(itemView);
            sectionContainer.addView(itemView);
        }
    }

    private void startRefresh() {
        if (sectionContainer == null) {
            return;
        }
        refreshing = true;
        // The id must change before buildSections so the new items carry it and every older
        // callback becomes stale.
        requestId += 1;
        int currentRequestId = requestId;
        buildSections(currentRequestId);
        loading = true;
        // Counted after buildSections, which fills itemViews.
        pendingItems = itemViews == null ? 0 : itemViews.size();
        loadAds(currentRequestId);
        // Drops any earlier timeout before arming the one for this request.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> onTimeout(currentRequestId), TIMEOUT_MS);
        // Ends the refresh here if nothing is outstanding at this point, which also cancels the
        // timeout just armed.
        if (!loading && pendingItems <= 0) {
            finishIfCurrent(currentRequestId);
        }
    }

    private void reloadBanner() {
        if (sectionContainer == null) {
            return;
        }
        if (bannerPager != null) {
            sectionContainer.removeView(bannerPager);
            bannerPager = null;
        }
        List<Ad> usable = SelectBannerPager.filterValidAds(AppConstants.adList);
        if (usable.isEmpty()) {
            return;
        }
        bannerPager = new SelectBannerPager(getContext(), usable);
        // Index 0 keeps the banner above the navigation view even when it is re-added after the
        // other sections exist.
        sectionContainer.addView(bannerPager, 0);
    }

    private void setupScrollListeners() {
        if (scrollView == null) {
            return;
        }
        scrollView.setOnTouchListener((v, event) -> onTouch(v, event));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> onScrolled());
    }

    private void loadAds(int requestId) {
        CloudApi.callFunction("getAdsForAndroid", null, new FunctionCallback<ArrayList<Ad>>() {

            @Override
            public void done(ArrayList<Ad> adsList, LCException e) {
                // Ignores results if the fragment is detached or a newer refresh has started.
                if (!isAdded() || requestId != TopicFragment.this.requestId) {
                    return;
                }
                // A non-empty result replaces the cache. On an error or an empty result, the old
                // cache is kept only if it still has usable ads, and is otherwise cleared.
                if (e == null && adsList != null && !adsList.isEmpty()) {
                    AppConstants.adList = adsList;
                } else if (SelectBannerPager.filterValidAds(AppConstants.adList).isEmpty()) {
                    AppConstants.adList = null;
                }
                reloadBanner();
                // The ad step counts as done even on failure, so a failed fetch does not hold the
                // refresh until the timeout.
                loading = false;
                checkFinished(requestId);
            }
        });
    }

    /**
     * Acts only for the current request. It clears the timeout and leaves the footer in its
     * no-more-data state, since this page has no paging.
     */
    private void finishIfCurrent(int requestId) {
        if (requestId != this.requestId) {
            return;
        }
        refreshing = false;
        handler.removeCallbacksAndMessages(null);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void onItemLoaded(int requestId) {
        onItemDone(requestId);
    }

    private void onTimeout(int requestId) {
        finishIfCurrent(requestId);
    }

    private void clearTouching() {
        touching = false;
    }

    private boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The delay keeps scroll events that arrive just after the finger lifts reported
                // as dragging.
                scrollView.postDelayed(() -> clearTouching(), 120);
                break;
        }
        // Returning false leaves the event to the ScrollView, so scrolling still works.
        return false;
    }

    private void onScrolled() {
        if (scrollListener == null) {
            return;
        }
        scrollListener.onScroll(scrollView.getScrollY(), touching);
    }

    private void onItemDone(int requestId) {
        if (requestId != this.requestId) {
            return;
        }
        pendingItems--;
        checkFinished(requestId);
    }

    private void checkFinished(int requestId) {
        // Finishes only when the id is current, ads are done and no items are pending.
        if (requestId != this.requestId || loading || pendingItems > 0) {
            return;
        }
        finishIfCurrent(requestId);
    }


    private void initView() {
        notificationButton = rootView.findViewById(R.id.notification_button);
        badgeView = rootView.findViewById(R.id.notification_badge_tv);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationListAct.class);
                // Opens with type 0 if notices are unread, type 1 if only messages are, and with
                // no extra otherwise. Counts are cleared before the activity starts. The host
                // activity must be a MainActivity.
                if (((MainActivity) getActivity()).unreadNoticeCount > 0) {
                    intent.putExtra("type", 0);
                } else if (((MainActivity) getActivity()).unreadMessageCount > 0) {
                    intent.putExtra("type", 1);
                }
                ((MainActivity) getActivity()).clearUnreadCounts();
                startActivity(intent);
            }
        });
        refreshLayout = rootView.findViewById(R.id.refresh_topic_layout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                TopicFragment.this.onRefresh();
            }
        });
        sectionContainer = rootView.findViewById(R.id.section_container);
        scrollView = rootView.findViewById(R.id.topic_list_scrollview);
        setupScrollListeners();
        // With no-more-data set and no load-more listener, the footer never triggers a load.
        refreshLayout.setNoMoreData(true);
        // The first load starts when the view is created, unless a refresh is already running.
        refreshIfIdle();
    }

    public void stopBanner() {
        // Reads the field once into a local, then calls refresh on that banner if one exists.
        SelectBannerPager bp = bannerPager;
        if (bp != null) {
            bp.refresh();
        }
    }

    /**
     * Unlike refreshIfIdle, this always restarts. That bumps requestId, so the refresh in flight
     * is abandoned.
     */
    public void refreshNow() {
        onRefresh();
    }

    public void refreshIfIdle() {
        if (refreshing) {
            return;
        }
        startRefresh();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setBadgeVisible(int count) {
        if (badgeView == null) {
            return;
        }
        // Any count of zero or below, including negatives, hides the badge. The call does nothing
        // before the view exists.
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        // Falls back to the application context while detached, so callers never get null here.
        Context c = getActivity();
        if (c == null) {
            return XichuangzhuApplication.getInstance();
        }
        return c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_topic, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending timeout before the view is torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        // Saves each item view's data as a list of toString strings under "topic_" plus its kind,
        // for example "topic_3" for kind 3. Any exception here is swallowed, so saving never
        // interrupts teardown.
        try {
            for (TopicItemView itemView : itemViews) {
                List datas = itemView.getDatas();
                if (datas != null) {
                    List catche = new ArrayList();
                    for (Object obj : datas) {
                        catche.add(obj.toString());
                    }
                    ObjectPrefs.putObject(getActivity(), catche, "topic_"+itemView.getKind());
                }
            }
        } catch (Exception e) {}
    }

    public void onRefresh() {
        startRefresh();
    }

    public void relyout() {
        onRefresh();
    }
}
