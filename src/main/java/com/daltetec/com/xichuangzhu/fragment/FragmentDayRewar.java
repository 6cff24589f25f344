/*
 * Hosts three pages (channels, recommended posts and followed posts) behind a hand-made tab row of
 * three text views. Clicking a tab moves the pager and calls selectTab, which marks that tab,
 * shows the search button only on the channel page and asks that page's fragment to load. The
 * start page comes from saved state, or else from the host intent's "subIndex" extra when the host
 * activity's initialIndex is 1. Page fragments are fetched back from the adapter's cache by
 * position, so the public refresh methods reach only pages that already exist.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.BaseMainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class FragmentDayRewar extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView channelTab;
    private TextView attentionTab;
    private TextView recommendTab;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Page to open at start. It defaults to 0, and -1 means the intent gave none.
     */
    private int initialSubIndex;
    private RelativeLayout createButton;
    private RelativeLayout searchButton;

    private void setupPager() {
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), new FragmentTabAdapter.FragmentProvider() {
            @Override
            public Fragment getFragment(int position) {
                if (position == 0) {
                    FragmentChannel fragment = new FragmentChannel();
                    fragment.setSubscriptionListener(new FragmentChannel.OnSubscriptionChangedListener() {
                        @Override
                        public void onAction() {
                            // The reload runs only while AppConstants.splashShown is true and then
                            // clears the flag, so one raised flag causes at most one reload.
                            if (AppConstants.splashShown){
                                 if (getChannelFragment() != null) {
                                     getChannelFragment().reloadChannels();
                                 }
                                AppConstants.splashShown = false;
                            }
                        }
                    });
                    return fragment;
                }
                if (position == 1) return new RecommendPostFragment();
                if (position == 2) return new AttentionPostFragment();
                // Only positions 0 to 2 exist, matching getCount of 3.
                return null;
            }

            @Override
            public int getCount() { return 3; }

        });
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // A -1 start index leaves the pager on its first page.
        if (initialSubIndex > -1) {
            viewPager.setCurrentItem(initialSubIndex);
        }
    }

    private void selectCurrentTab() {
        selectTab(initialSubIndex);
    }

    /**
     * Any position other than 0 or 1 is treated as the followed-posts page.
     */
    private void selectTab(int position) {
        LogUtils.log("FragmentDayRewar select：" + position);
        if (position == 0) {
            channelTab.setSelected(true);
            recommendTab.setSelected(false);
            attentionTab.setSelected(false);
            searchButton.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            channelTab.setSelected(false);
            recommendTab.setSelected(true);
            attentionTab.setSelected(false);
            searchButton.setVisibility(View.GONE);
            if (getRecommendFragment() != null) {
                getRecommendFragment().loadRandomPostsIfIdle();
            }
        } else {
            channelTab.setSelected(false);
            recommendTab.setSelected(false);
            attentionTab.setSelected(true);
            searchButton.setVisibility(View.GONE);
            if (getAttentionFragment() != null) {
                getAttentionFragment().loadFeedIfNotLoaded();
            }
        }
    }

    /**
     * The cache holds a page only once the adapter has created it, so this can return null;
     * selectTab and the refresh methods check for that.
     */
    private AttentionPostFragment getAttentionFragment() {
        return (AttentionPostFragment) pagerAdapter.getCachedFragment(2);
    }

    private FragmentChannel getChannelFragment() {
        return (FragmentChannel) pagerAdapter.getCachedFragment(0);
    }

    private RecommendPostFragment getRecommendFragment() {
        return (RecommendPostFragment) pagerAdapter.getCachedFragment(1);
    }

    /**
     * The extra is read only when the host is a BaseMainActivity whose initialIndex is 1; a
     * missing extra yields -1.
     */
    private void readSubIndexFromIntent() {
        if (getActivity() instanceof BaseMainActivity) {
            if (getActivity().getIntent() != null && ((BaseMainActivity) getActivity()).initialIndex == 1) {
                initialSubIndex = getActivity().getIntent().getIntExtra("subIndex", -1);
                LogUtils.log("subIndex:" + initialSubIndex);
            }
        }
    }

    private void showCreateMenu() {
        CreateMenuBottomSheet sheet = new CreateMenuBottomSheet(getActivity());
        sheet.show(getChildFragmentManager(), "createMenuBottomSheet");
    }

    /**
     * Resets each page that has been created and skips the rest.
     */
    public void refreshAllFragments() {
        if (getAttentionFragment() != null) {
            getAttentionFragment().resetFeed();
        }
        if (getChannelFragment() != null) {
            getChannelFragment().resetPages();
        }
        if (getRecommendFragment() != null) {
            getRecommendFragment().refreshFeed();
        }
    }

    /**
     * Acts only on the page now showing, and each page gets its own call.
     */
    public void refreshCurrentPage() {
        if (viewPager.getCurrentItem() == 0) {
            getChannelFragment().stopCurrentPage();
        } else if (viewPager.getCurrentItem() == 1) {
            getRecommendFragment().releaseFeed();
        } else {
            getAttentionFragment().pauseFeed();
        }
    }

    /**
     * The index is handed to the channel fragment as a pending page; nothing happens when that
     * page does not exist yet.
     */
    public void selectChannelSubTab(int index) {
        if (getChannelFragment() != null) {
            getChannelFragment().setPendingPage(index);
        }
    }

    /**
     * Also reloads the followed feed and the channel list from the server, then shows search
     * unless controls mode is on.
     */
    public void updateSearchVisibility() {
        if (getAttentionFragment() != null) {
            getAttentionFragment().loadFeed();
        }
        if (getChannelFragment() != null) {
            getChannelFragment().reloadChannelsFromServer();
        }
        if (AppPrefs.isControlsMode(getContext())) {
            searchButton.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
          // A tab click moves the pager and updates the tab row in the same step.
          if (id == R.id.tab_channel) {
            viewPager.setCurrentItem(0);
            selectTab(0);
            return;
        }
        if (id == R.id.tab_recommend) {
            viewPager.setCurrentItem(1);
            selectTab(1);
            return;
        }
        if (id == R.id.tab_attention) {
            viewPager.setCurrentItem(2);
            selectTab(2);
            return;
        }
        if (id == R.id.create_btn) {
            showCreateMenu();
            return;
        }
        if (id == R.id.search_btn) {
            if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                Intent intent = new Intent(getActivity(), SearchAllActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_reward, container, false);
        viewPager = view.findViewById(R.id.viewpager_reward);
        channelTab = view.findViewById(R.id.tab_channel);
        // Starts with the channel tab marked, matching page 0.
        channelTab.setSelected(true);
        attentionTab = view.findViewById(R.id.tab_attention);
        recommendTab = view.findViewById(R.id.tab_recommend);
        channelTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);

        createButton = view.findViewById(R.id.create_btn);
        searchButton = view.findViewById(R.id.search_btn);
        if (AppPrefs.isControlsMode(getContext())) {
            searchButton.setVisibility(View.GONE);
        }
        if (savedInstanceState != null){
            int pos = savedInstanceState.getInt("position",-1);
            LogUtils.log("FragmentDayRewar pos："+initialSubIndex+",save:"+pos);
            // A saved position of -1 means nothing was saved, so the current start index is kept.
            if(pos != -1){
                initialSubIndex = pos;
            }
        }
        // initialSubIndex starts at 0, so a fresh fragment reads the intent. A restored position
        // of 0 keeps the saved page.
        if (initialSubIndex == 0 && (savedInstanceState == null || savedInstanceState.getInt("position", -1) == -1)){
            readSubIndexFromIntent();
        }
        createButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        setupPager();
        if (initialSubIndex > -1) {
            // Selection is posted to run after 200 ms, so selectTab's cache lookups run later
            // instead of during view creation.
            viewPager.postDelayed(()-> selectCurrentTab(), 200L);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NotNull @NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.log("FragmentDayRewar onSaveInstanceState---" + viewPager.getCurrentItem() + ",this=" + this);
        // The current page is stored under "position", the key onCreateView reads back on restore.
        outState.putInt("position", viewPager.getCurrentItem());
    }
}
