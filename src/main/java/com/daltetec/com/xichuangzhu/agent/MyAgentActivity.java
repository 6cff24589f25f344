/*
 * Two-tab agent screen: a header with an "all" tab and a "my" tab drives a two-page ViewPager
 * holding AgentListFragment(2) and AgentListFragment(1). selectTab is the single place that bolds
 * the chosen tab, marks it selected and moves the pager. It is reached both from tab clicks and
 * from the pager's onPageSelected, so swiping and tapping end in the same state.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.fragment.AgentListFragment;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class MyAgentActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView allTab;
    private TextView myTab;
    private FragmentTabAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_agent);
        ScreenUtils.setStatusBarColor(this,getResources().getColor(R.color.F5F5F5));
        viewPager= findViewById(R.id.view_pager);
        allTab= findViewById(R.id.all_tab);
        myTab= findViewById(R.id.my_tab);
        allTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        initVp();
    }

    private void initVp() {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), new FragmentTabAdapter.FragmentProvider() {
            @Override
            public Fragment getFragment(int position) {
                // Only positions 0 and 1 are requested, since getCount returns 2.
                if (position == 0) {
                    return new AgentListFragment(2);
                } else if (position == 1) {
                    return new AgentListFragment(1);
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // No loop: selectTab's setCurrentItem targets the page that is already current
                // here, and ViewPager raises onPageSelected only when the page actually changes.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The initial page 0 does not raise onPageSelected, so the first tab is styled explicitly.
        selectTab(0);
    }

    public void selectTab(int index) {
        switch (index) {
            case 0:
                // Clearing both tabs' bold first leaves exactly one tab bold; the selected state
                // is set directly on both tabs in each case.
                resetTabStyles();
                allTab.getPaint().setFakeBoldText(true);
                allTab.setSelected(true);
                myTab.setSelected(false);
                viewPager.setCurrentItem(0);
                break;
            case 1:
                resetTabStyles();
                myTab.getPaint().setFakeBoldText(true);
                allTab.setSelected(false);
                myTab.setSelected(true);
                viewPager.setCurrentItem(1);
                break;
            // Any index other than 0 or 1 leaves tabs and pager untouched.
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps go through selectTab; if the pager then changes page, onPageSelected calls
        // selectTab again with the same index.
        switch (v.getId()) {
            case R.id.all_tab:
                selectTab(0);
                break;
            case R.id.my_tab:
                selectTab(1);
                break;
        }
    }

    public void resetTabStyles() {
        allTab.getPaint().setFakeBoldText(false);
        myTab.getPaint().setFakeBoldText(false);
    }
}
