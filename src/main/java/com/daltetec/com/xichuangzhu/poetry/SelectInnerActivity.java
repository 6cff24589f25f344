/*
 * Shows one ViewPager page per channel, with tab labels, and each page is a LikePostFeedView feed
 * fetched through "getSelectedPosts2" with that channel's id. channelIds and channelNames are
 * parallel arrays of 12 entries, and one position indexes both. The intent's "channelId" picks the
 * start page. A feed is bound when its page is created as the current page, or later when it is
 * selected and not yet loaded, so unseen channels are not fetched up front. Each page selection
 * also logs an analytics event named after the channel id.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.widget.ChannelDialog;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.umeng.analytics.MobclickAgent;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectInnerActivity extends XCZBaseFragmentActivity {
    private RelativeLayout infoContainer;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    // 接受channelId
    private String channelId;
    private String[] channelIds = {"56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618", "56ebdbaf731956005c24be9a", "56f5f82a75c4cd4ccfc39ba3", "58ca1ff5570c3500588e9d70", "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f", "5a25149b0b616000459af427", "58e728258d6d81006174b7f1", "5a431d142f301e003ceb27ff", "5aefccf8fb4ffe0068c149d3", "5b703c4ba22b9d0031849e61"};
    private String[] channelNames = {"语音", "写字", "原创", "笔记", "市集", "配图", "绘画", "随笔","音乐","视频","新诗","小说"};
    /**
     * Feed views by page position, filled in instantiateItem and read in onPageSelected; a
     * re-created page replaces its entry.
     */
    private Map<Integer, LikePostFeedView> postFragments = new HashMap<>();

    private void initView() {
        infoContainer = findViewById(R.id.info_container);
        infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChannelDialog(SelectInnerActivity.this).show();
            }
        });
        tabIndicator = findViewById(R.id.top_indicator);
        viewPager = findViewById(R.id.viewPager);

        pagerAdapter = new SelectInnerActivity.ChannelPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so once created every page stays alive and keeps its
        // loaded feed.
        viewPager.setOffscreenPageLimit(channelIds.length);
        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater inflater, final int position) {
                        String channeName;
                        // Text mode "2" shows tab labels in traditional script; a conversion error
                        // keeps the stored label.
                        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                            try {
                            channeName = ChineseConverter.getInstance().toTraditional(channelNames[position]);
                            } catch (Exception e) {
                                channeName = channelNames[position];
                            }
                        } else {
                            channeName = channelNames[position];
                        }

                        return new TabViewItem(SelectInnerActivity.this, channeName);
                    }

                    @Override
                    public void setSelected(int position, boolean isSelected) {
                        // Relies on the indicator's first child being the LinearLayout that holds
                        // one tab view per position.
                        TabViewItem viewItem = (TabViewItem) ((LinearLayout) tabIndicator.getChildAt(0)).getChildAt(position);
                        if (isSelected) {
                            viewItem.setSelectedState();

                        } else {
                            viewItem.setNormalState();
                        }

                    }
                };
            }
        });
        tabIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                LogUtils.log("po--se"+position);
                LikePostFeedView fragment = postFragments.get(position);
                // Binds only pages that exist and have not loaded, so swiping back does not
                // refetch.
                if (fragment != null && !fragment.loaded) {
                    fragment.bind(1, "getSelectedPosts2", buildChannelParams(channelIds[position]));
                }
                MobclickAgent.onEvent(SelectInnerActivity.this, "select_"+channelIds[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 定位到传入的频道
        int item = indexOfChannel(channelIds, channelId);
        viewPager.setCurrentItem(item);
    }

    /**
     * Linear scan; a null or unknown id matches nothing and yields 0.
     */
    private int indexOfChannel(String[] ids, String id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An empty or null id gives an empty map; otherwise position 0, for example, gives
     * {"channelIds": [channelIds[0]]}, a one-element list.
     */
    private Map<String, Object> buildChannelParams(String channelId) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(channelId)) {
            List<String> channelIds = new ArrayList<>();
            channelIds.add(channelId);
            params.put("channelIds", channelIds);
        }
        return params;
    }

    private class ChannelPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channelIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes a data-set change recreate every page instead of reusing views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only the current page binds here; the others wait for onPageSelected.
            LikePostFeedView fragment = new LikePostFeedView(SelectInnerActivity.this, true, false, false, channelNames[position]);
            postFragments.put(position, fragment);
            if (position == viewPager.getCurrentItem()) {
                fragment.bind(1, "getSelectedPosts2", buildChannelParams(channelIds[position]));
            }
            fragment.setChannelId(channelIds[position]);
            View view = fragment.getRootView();
            container.addView(view);
            // The root view serves as the page key, which is why isViewFromObject compares by
            // identity.
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_inner);
        // Read before initView, which uses it to choose the start page.
        channelId = getIntent().getStringExtra("channelId");
        initView();
    }
}
