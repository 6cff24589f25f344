/*
 * Builds a two-page tabbed screen in which both pages are GameListFragment instances. They differ
 * only in their "type" argument (2 and 3) and share the "kind" value read from this fragment's own
 * arguments. onCreate stores kind first. onCreateView then inflates the layout and calls
 * setupTitles, which fills titles before initView wires up the pager, its adapter and the tab
 * indicator. Each tab is a TabViewItem labelled from titles by position, and the indicator's
 * selection callback switches that item between its selected and normal look.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;

import java.util.ArrayList;

public class MyTopicTabFragment extends Fragment {
    private View rootView;
    private String[] titles;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private GameListFragment gameListFragment;
    private ArrayList<Fragment> fragments;
    /**
     * Stays 0 when no arguments are given, and is passed unchanged to both child pages.
     */
    private int kind;

    private void initView() {
        tabIndicator = rootView.findViewById(R.id.indicator);
        viewPager = rootView.findViewById(R.id.vp);
        fragments = new ArrayList<>();
        gameListFragment = new GameListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putInt("kind", kind);
        gameListFragment.setArguments(bundle);
        fragments.add(gameListFragment);
        GameListFragment fragment = new GameListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("kind", kind);
        bundle2.putInt("type", 3);
        fragment.setArguments(bundle2);
        fragments.add(fragment);
        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than the activity.
        TabPagerAdapter2 adapter = new TabPagerAdapter2(getChildFragmentManager(), fragments, null);
        // An offscreen limit equal to the page count (2) keeps both pages alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int position) {
                        return new TabViewItem(getActivity(), titles[position]);
                    }

                    @Override
                    public void setSelected(int position, boolean isSelected) {
                        // Assumes the indicator's first child is the LinearLayout holding the tab
                        // views in page order, so child N belongs to page N; both casts depend on
                        // that layout.
                        LinearLayout mTabsContainer = (LinearLayout) tabIndicator.getChildAt(0);
                        TabViewItem v = (TabViewItem) mTabsContainer.getChildAt(position);
                        if (isSelected) {
                            v.setSelectedState();
                        } else {
                            v.setNormalState();
                        }
                    }
                };
            }
        });
        // Called after the adapter and the holder creator are set, so both are in place when the
        // indicator binds to the pager.
        tabIndicator.setViewPager(viewPager);
    }

    /**
     * Titles must exist before initView, because createView indexes titles by pager position.
     */
    private void setupTitles() {
        titles = new String[]{getString(R.string.my_topic_publish), getString(R.string.favorites)};
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 0 when the argument is absent.
            kind = getArguments().getInt("kind", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mytopic, container, false);
        setupTitles();
        return rootView;
    }
}
