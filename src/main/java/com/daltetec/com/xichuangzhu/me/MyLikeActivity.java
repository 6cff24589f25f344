/*
 * Shows the current user's liked posts in a pager of LikePostFeedView pages. The adapter reports a
 * single page. Each page is bound to a cloud method name chosen by its position and to a map
 * holding the current user's object id. The page at position 0 is also kept in postListView.
 * Swiping to a page checks the matching radio button in the tab group.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;

import java.util.HashMap;
import java.util.Map;

public class MyLikeActivity extends XCZBaseFragmentActivity {
    private RadioGroup tabGroup;
    private ViewPager viewPager;

    private LikePostFeedView postListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcz_mylike);
        viewPager = findViewById(R.id.viewpager);
        tabGroup = findViewById(R.id.tabHost);
        viewPager.setAdapter(new LikePagerAdapter());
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
    }

    /**
     * Builds a new map on each call, holding the current user's object id under "userId". That is
     * the only parameter passed to the feed.
     */
    private Map<String,Object> getMap(){
        Map<String,Object> map = new HashMap<>();
        map.put("userId", LCUser.getCurrentUser().getObjectId());
        return map;
    }

    /**
     * Position 0 maps to "getUserLikedPosts" and any other position to
     * "getUserPostsLikedByOthers". With getCount returning 1, only the first is requested.
     */
    private String getMethod(int position){
       return
        position==0?"getUserLikedPosts":"getUserPostsLikedByOthers";
    }

    class LikePagerAdapter extends PagerAdapter {

        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LikePostFeedView feedView = new LikePostFeedView(MyLikeActivity.this,true,true,true);
            // Only the first page's feed is kept in postListView.
            if (position ==0){
                postListView = feedView;
            }
            feedView.bind(1,getMethod(position),getMap());
            View view = feedView.getRootView();
            container.addView(view);
            return view;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
