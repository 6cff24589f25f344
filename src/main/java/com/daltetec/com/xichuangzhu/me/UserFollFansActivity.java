/*
 * Shows another user's follow list or fan list. The user arrives as a string in the "user" extra,
 * rebuilt with CloudApi.parseUser, and the kind of list comes from the "type" extra. Type 0 titles
 * the screen "TA的关注" and any other value "TA的粉丝". The pager's one page is a FollowListView built
 * from that type and user, and page changes check the matching tab.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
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
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.FollowListView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class UserFollFansActivity extends XCZBaseFragmentActivity {
    private LCUser user;
    private TextView topBack;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private int type;
    /**
     * Each FollowListView that instantiateItem creates is added here.
     */
    List<FollowListView> views = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcz_user_follfan);
        user = (LCUser) CloudApi.parseUser(getIntent().getStringExtra("user"));
        type = getIntent().getIntExtra("type",0);
        initView();
    }

    private void initView(){
        topBack = findViewById(R.id.top_bar);
        // The title is picked from the type: 0 gives "TA的关注" and, for example, 1 gives "TA的粉丝".
        topBack.setText(type == 0 ? "TA的关注" : "TA的粉丝");
        tabGroup = findViewById(R.id.tabHost);
        viewPager = findViewById(R.id.pageviewpager);
        viewPager.setAdapter(new UserFollFansPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                RadioButton rd = (RadioButton) tabGroup.getChildAt(position);
                rd.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // getCount always returns 1, and ViewPager clamps the index into the valid range. Any type
        // therefore leaves page 0 showing.
        viewPager.setCurrentItem(type);
    }

    private class UserFollFansPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FollowListView item;
            // Passes the activity's type, not the page position, so the one page shows whichever
            // list the intent asked for.
            item = new FollowListView(UserFollFansActivity.this,UserFollFansActivity.this.type, user);
            views.add(item);
            View view = item.getView();
            container.addView(view);
            return view;
        }
    }
}
