/*
 * Builds a three-page tab screen for one game kind. onCreate reads the kind from the arguments,
 * and onCreateView inflates the layout and calls setupTabs, which sets the tab titles and then
 * runs initView. initView creates two GameListFragment pages that differ only in their "type"
 * argument (0 and 1) and a GameSquareFragment page. It hands the pages to a pager adapter and
 * links a custom tab indicator to the pager. An optional "innerTab" argument opens a page other
 * than the first once the pager is set up.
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

public class GameTabFragment extends Fragment {

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private View rootView;
    /**
     * Pages in pager order; tabTitles is indexed by the same positions, so the two arrays must
     * stay the same length.
     */
    private ArrayList<Fragment> fragments;

    /**
     * Read from the "kind" argument in onCreate (default 0) and passed unchanged to every page.
     */
    private int kind;

    private String[] tabTitles;

    private void initView() {

        tabIndicator = rootView.findViewById(R.id.tabIndicator);
        viewPager = rootView.findViewById(R.id.viewPager);

        // Positions 0, 1 and 2 added below match tabTitles entries 0, 1 and 2.
        fragments = new ArrayList<>();

        GameListFragment latestFragment = new GameListFragment();
        Bundle latestArgs = new Bundle();
        latestArgs.putInt("kind",kind);
        latestArgs.putInt("type",0);
        latestFragment.setArguments(latestArgs);
        fragments.add(latestFragment);

        GameListFragment hotFragment = new GameListFragment();
        Bundle hotArgs = new Bundle();
        hotArgs.putInt("kind",kind);
        hotArgs.putInt("type",1);
        hotFragment.setArguments(hotArgs);
        fragments.add(hotFragment);


        GameSquareFragment finishFragment = new GameSquareFragment();
        Bundle finishArgs = new Bundle();
        finishArgs.putInt("kind",kind);
        finishFragment.setArguments(finishArgs);
        fragments.add(finishFragment);

        TabPagerAdapter2 pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), fragments, null);
        // A limit equal to the page count keeps all three pages alive once created, so switching
        // tabs does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater inflater, int i) {

                        // Each tab is a TabViewItem labelled with the title at the same position
                        // i, so tabTitles must be filled before the indicator builds its tabs.
                        return new TabViewItem(getActivity(), tabTitles[i]);
                    }

                    @Override
                    public void setSelected(int i, boolean b) {
                        // The cast assumes the indicator's first child is a LinearLayout holding
                        // one tab view per page, in page order.
                        TabViewItem tabItemView = (TabViewItem) ((LinearLayout) tabIndicator.getChildAt(0)).getChildAt(i);
                        if (b) {
                            tabItemView.setSelectedState();
                        } else {
                            tabItemView.setNormalState();
                        }
                    }
                };
            }
        });

        tabIndicator.setViewPager(viewPager);

        int targetInnerTab = 0;
        if (getArguments() != null) {
            targetInnerTab = getArguments().getInt("innerTab", 0);
        }
        // Only indexes 1 to size-1 are acted on, because 0 is already the first page. An
        // out-of-range value such as 5 with three pages leaves page 0 showing.
        if (targetInnerTab > 0 && targetInnerTab < fragments.size()) {
            final int innerTab = targetInnerTab;
            // Posted so the switch runs after the current setup pass; the final copy lets the
            // lambda capture the index.
            viewPager.post(() -> selectInnerTab(innerTab));
        }
    }

    private void selectInnerTab(int index) {
        if (viewPager != null) {
            // false switches pages without the slide animation.
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Titles are latest, hot and edit board, in pager order; they must be set before initView,
     * which the tab views read.
     */
    private void setupTabs() {
        if(kind == 100){
            tabTitles = new String[] {getString(R.string.latest),getString(R.string.hot),getString(R.string.edit_board)};
        }else{
            tabTitles = new String[] {getString(R.string.latest),getString(R.string.hot),getString(R.string.edit_board)};
        }
        initView();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            kind = getArguments().getInt("kind",0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_game_tab, container, false);
        // setupTabs needs rootView assigned first, because initView finds its views inside it.
        setupTabs();
        return rootView;
    }
}
