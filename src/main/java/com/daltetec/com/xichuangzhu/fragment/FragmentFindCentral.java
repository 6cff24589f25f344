/*
 * Hosts the discovery tab's topic feed under a header with search, message and section-order
 * icons. onCreateView inflates the layout and wires the icon clicks. It attaches one TopicFragment
 * child under a fixed tag and sends the child's scroll callbacks through a TabRootBarChromeHelper,
 * which decides when to show or hide the status-bar strip. Both the order sheet and the public
 * refreshTopics end in the child's onRefresh. relyout recolours this header and then passes the
 * call down to the child.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.BaseMainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.sheet.DiscoverSectionOrderSheet;
import com.daltetec.com.xichuangzhu.utils.TabRootBarChromeHelper;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

/**
 * 发现中心：只承载专题流。
 */
public class FragmentFindCentral extends Fragment implements View.OnClickListener {

    /**
     * Delay in milliseconds given to the bar helper in onCreateView, set before any scroll event
     * can reach it.
     */
    private static final long FADEOUT_DELAY_MS = 450L;

    private View statusBarView;
    private LinearLayout headerLayout;
    private ImageView orderIcon;
    private TopicFragment topicFragment;

    private boolean openTopicsOnLaunch = false;
    /**
     * Holds the scroll-driven show/hide state; it is a field of the fragment, so it persists
     * across repeated onCreateView calls on the same instance.
     */
    private final TabRootBarChromeHelper barChromeHelper = new TabRootBarChromeHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e("FragmentFindCentral onCreateView---");
        View v = inflater.inflate(R.layout.fragment_find_central, container, false);
        statusBarView = v.findViewById(R.id.status_bar_view);
        ThemeHelper.applyStatusBarInset(statusBarView, getResources().getDimensionPixelSize(R.dimen.tab_bar_fade_offset));
        headerLayout = v.findViewById(R.id.layout_title);
        orderIcon = v.findViewById(R.id.order_icon);
        v.findViewById(R.id.find_search_icon).setOnClickListener(this::onSearchClicked);
        v.findViewById(R.id.find_message_icon).setOnClickListener(this::onMessageClicked);
        orderIcon.setOnClickListener(this::onOrderClicked);
        checkIntentFlag();
        // The tag lookup finds a child the fragment manager restored after recreation, so a new
        // TopicFragment is added only when none exists; without it a restored child and a fresh
        // one would stack in the same container.
        topicFragment = (TopicFragment) getChildFragmentManager().findFragmentByTag("TopicFragment");
        if (topicFragment == null) {
            topicFragment = new TopicFragment();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_find_frameLayout, topicFragment, "TopicFragment").commit();
        }
        // Set on both paths, so a restored child also reports its scrolls here.
        topicFragment.setScrollListener(this::onScrollChanged);
        barChromeHelper.setFadeDelay(FADEOUT_DELAY_MS);
        return v;
    }

    @Override
    public void onSaveInstanceState(@org.jetbrains.annotations.NotNull @NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets openTopicsOnLaunch only when the host is a BaseMainActivity with an intent and an
     * initialIndex of 2; any other host leaves the flag false.
     */
    private void checkIntentFlag() {
        if (getActivity() instanceof BaseMainActivity) {
            if (getActivity().getIntent() != null) {
                BaseMainActivity mainActivity = (BaseMainActivity) getActivity();
                if (mainActivity.initialIndex == 2) {
                    openTopicsOnLaunch = true;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void onSearchClicked(View view) {
        IntentRouter.openChat(getActivity());
    }

    private void onMessageClicked(View view) {
        IntentRouter.openSearchPage(getActivity());
    }

    private void onOrderClicked(View view) {
        showOrderSheet();
    }

    /**
     * Matches the callback runAction expects: show picks visible or hidden, and animate picks
     * whether the helper animates the strip.
     */
    private void applyBarState(boolean show, boolean animate) {
        barChromeHelper.applyChrome(statusBarView, show, animate);
    }

    private void onSectionOrderChanged() {
        if (topicFragment != null) {
            topicFragment.onRefresh();
        }
    }

    /**
     * dy is the scroll delta reported by TopicFragment; the helper turns it, a zero second
     * argument and canScroll into an Action, and runAction applies that Action through
     * applyBarState.
     */
    private void onScrollChanged(int dy, boolean canScroll) {
        TabRootBarChromeHelper.Action action = barChromeHelper.resolveAction(dy, 0f, canScroll);
        barChromeHelper.runAction(action, this::applyBarState);
    }

    /**
     * A new sheet is built on each tap; its listener refreshes the topic list so the changed
     * section order is loaded.
     */
    private void showOrderSheet() {
        DiscoverSectionOrderSheet sheet = new DiscoverSectionOrderSheet();
        sheet.setListener(this::onSectionOrderChanged);
        sheet.show(getChildFragmentManager(), "DiscoverSectionOrderSheet");
    }

    private TopicFragment getTopicFragment() {
        return topicFragment;
    }

    public void onFindHidden() {
    }

    /**
     * Entry point for the host; it does nothing before the child exists.
     */
    public void refreshTopics() {
        if (getTopicFragment() != null) {
            getTopicFragment().onRefresh();
        }
    }

    public void onFindShown() {
    }

    /**
     * Every step is null-guarded, so this can run before the view exists or after it is gone; it
     * tints the three header icons gray_555, clears the header background and then lets the child
     * apply its own layout.
     */
    public void relyout() {
        if (orderIcon != null) {
            orderIcon.setColorFilter(getResources().getColor(R.color.gray_555));
        }
        View root = getView();
        if (root != null) {
            ImageView searchIcon = root.findViewById(R.id.find_search_icon);
            if (searchIcon != null) {
                searchIcon.setColorFilter(getResources().getColor(R.color.gray_555));
            }
            ImageView messageIcon = root.findViewById(R.id.find_message_icon);
            if (messageIcon != null) {
                messageIcon.setColorFilter(getResources().getColor(R.color.gray_555));
            }
        }
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        if (topicFragment != null) {
            topicFragment.relyout();
        }
    }
}
