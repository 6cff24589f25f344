/*
 * Shows the current user's follow lists in a pager. The setup depends on an integer "type" extra
 * and an optional "from" label, both read in onCreate. Types 0 and 1 show one titled page and hide
 * the tab strip. Type 2 hides the title, shows the tabs and gives the pager two pages. Tab checks
 * and page swipes drive each other, and each page is a FollowListView bound to
 * LCUser.getCurrentUser().
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FollowListView;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends MyBaseActivity {
    private TextView topBar,cancelText;
    /**
     * This is read once from the intent and defaults to 0. Both initView and the adapter branch on
     * it, so it must be set before initView runs.
     */
    private int type;
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private String from;
    /**
     * Every FollowListView the adapter creates is added here, one per instantiateItem call.
     */
    List<FollowListView> views = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcz_myattention);
        type = getIntent().getIntExtra("type", 0);
        from = getIntent().getStringExtra("from");
        initView();
    }

    private void initView(){
        topBar = findViewById(R.id.top_bar);
        cancelText = findViewById(R.id.tv_cancle);
        // Uses the caller's "from" string as the back label, and falls back to "返回" when it is
        // null or empty.
        if(!TextUtils.isEmpty(from))
            cancelText.setText(from);
        else
            cancelText.setText("返回");
        tabGroup = findViewById(R.id.tabHost);
        viewPager = findViewById(R.id.pageviewpager);
        if(type == 0 || type == 1){
            if(type==0) topBar.setText(getString(R.string.my_attention));
            else topBar.setText(getString(R.string.attention_tips));
            topBar.setVisibility(View.VISIBLE);
            tabGroup.setVisibility(View.GONE);
        }else {
            topBar.setVisibility(View.GONE);
            tabGroup.setVisibility(View.VISIBLE);
        }
        // Tab ids map to pages 0 and 1 with no animation. Any other id is ignored.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.tab_attention:
                        viewPager.setCurrentItem(0,false);
                        break;
                    case R.id.tab_fans:
                        viewPager.setCurrentItem(1,false);
                        break;
                }
            }
        });
        viewPager.setAdapter(new AttentionPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the group's children are RadioButtons in page order, so page 1 checks
                // the second child. Checking it fires the group listener, which selects the page
                // already showing.
                RadioButton rd = (RadioButton) tabGroup.getChildAt(position);
                rd.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class AttentionPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // type 2 shows both tabs
            if(type==2)
                return 2;
            else return 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FollowListView item;
            // In type 2 the page position stands in for the type, so page 0 lists with type 0 and
            // page 1 with type 1. Otherwise the single page uses the activity's type.
            if(type==2)
                item = new FollowListView(MyAttentionActivity.this,position, LCUser.getCurrentUser());
            else
                item = new FollowListView(MyAttentionActivity.this,MyAttentionActivity.this.type, LCUser.getCurrentUser());
            views.add(item);
            View view = item.getView();
            container.addView(view);
            return view;
        }
    }

}
