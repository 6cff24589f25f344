/*
 * Hosts a ViewPager with a featured tab and a follow tab, plus a notification banner that opens
 * the notification list. setupPager fills the page list with one TopicFragment, so the pager has a
 * single page and a tap on the follow tab is skipped. The banner handler casts the host to
 * MainActivity, then reads and clears the unread counts kept there.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;

import java.util.ArrayList;

public class FragmentSelected extends Fragment implements View.OnClickListener {
    public ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private TopicFragment topicFragment;
    private RelativeLayout notificationLayout;
    private TextView notificationTitle;
    private TextView featuredTab, followTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_line, container, false);
        featuredTab = view.findViewById(R.id.featured_tab);
        featuredTab.setSelected(true);
        followTab = view.findViewById(R.id.follow_tab);
        featuredTab.setOnClickListener(this);
        followTab.setOnClickListener(this);

        viewPager = view.findViewById(R.id.pager);
        notificationLayout = view.findViewById(R.id.notify_layout);
        notificationTitle = view.findViewById(R.id.notify_title);
        // Notices come first: with unread notices the list opens with type 0, otherwise with
        // unread messages it opens with type 1, otherwise no type extra is added. The counts are
        // cleared only after the type is chosen, so the clear must stay after these checks.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationListAct.class);
                if (((MainActivity) getActivity()).unreadNoticeCount > 0) {
                    intent.putExtra("type", 0);
                } else if (((MainActivity) getActivity()).unreadMessageCount > 0) {
                    intent.putExtra("type", 1);
                }
                ((MainActivity) getActivity()).clearUnreadCounts();
                startActivity(intent);
            }
        });
        setupPager();
        return view;
    }

    /**
     * The fragments list is filled after the adapter is created but before it is attached, so
     * getCount already sees one page when the pager first asks.
     */
    private void setupPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        fragments = new ArrayList<>();
        topicFragment = new TopicFragment();
        fragments.add(topicFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Pages come from the fragments list by index, so getItem and getCount always match what
     * setupPager added.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.featured_tab:
                featuredTab.setSelected(true);
                followTab.setSelected(false);
                viewPager.setCurrentItem(0);
                break;
            case R.id.follow_tab:
                // Switching needs a second page; with only the TopicFragment registered, the tap
                // leaves the selection and the current page unchanged.
                if (pagerAdapter.getCount() < 2) {
                    break;
                }
                followTab.setSelected(true);
                featuredTab.setSelected(false);
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
