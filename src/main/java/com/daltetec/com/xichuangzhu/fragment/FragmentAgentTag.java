/*
 * Shows the tags of one agent category as tabs, and each tab pages to a FragmentAgentList filtered
 * by that tag. onCreateView reads the category id and a color from the arguments and requests the
 * tags from a cloud function. The callback puts a locally built tag first, appends the server's
 * tags, and only then builds the pager and the tab indicator. The tags list is shared by the pager
 * adapter, the tab views and the selection handler, and all three index it by the same position.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.model.AgentTag;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItem2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent 分类下的标签页
 */
public class FragmentAgentTag extends Fragment {

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;

    /**
     * Tab order equals page order; position 0 holds the locally built tag.
     */
    private List<AgentTag> tags = new ArrayList<>();
    FragmentTabAdapter pagerAdapter;
    private String categoryId;
    /**
     * Color string for the selected tab's pill, taken from the "color" argument.
     */
    private String color = "";

    private void loadTags() {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        CloudApi.callFunction("getAgentTagsByCategory", params, new FunctionCallback<List<AgentTag>>() {
            @Override
            public void done(List<AgentTag> result, LCException e) {
                if (tags == null) {
                    return;
                }

                // Example: if the server returns 5 tags, there are 6 tabs. On an error the result
                // is null, which leaves only the one local tab.
                tags.clear();
                // Only a name is set on this tag. Its object id is passed as tagId to the first
                // page, where FragmentAgentList.loadAgents uses it to decide whether that page
                // loads by category alone.
                AgentTag tag = new AgentTag();
                tag.put("name", "\u5168\u90e8");
                tags.add(tag);
                if (result != null) {
                    tags.addAll(result);
                }
                setupViewPager();
            }
        });
    }

    /**
     * Runs from the tag callback, which can arrive after the fragment is detached;
     * getChildFragmentManager throws on a detached fragment, hence the isAdded guard.
     */
    private void setupViewPager() {
        // 判断fragment是否还存在
        if (!isAdded()) {
            return;
        }

        // 启动子页面,并设置adapter
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), new FragmentTabAdapter.FragmentProvider() {
            @Override
            public Fragment getFragment(int position) {
                // Each page gets its own FragmentAgentList and arguments, and loads its own agents
                // when its view is created.
                FragmentAgentList fragment = new FragmentAgentList();

                Bundle args = new Bundle();
                args.putString("categoryId", categoryId);
                args.putString("tagId", tags.get(position).getObjectId());
                fragment.setArguments(args);

                return fragment;
            }

            @Override
            public int getCount() {
                return tags.size();
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 3 pages on each side of the current one alive, so their loaded lists survive
        // nearby swipes.
        viewPager.setOffscreenPageLimit(3);

        // 绑定自定义适配器
        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        // Each tab's label comes from the tag at the same position as its page.
                        AgentTag item = tags.get(position);
                        return new TabViewItem2(getContext(), item.getName());
                    }

                    /**
                     * 更新某项的选中状态
                     */
                    @Override
                    public void setSelected(int position, boolean isSelect) {
                        // Assumes the indicator's first child is a LinearLayout that holds one
                        // TabViewItem2 per position, in tag order, as built by createView.
                        LinearLayout container = (LinearLayout) tabIndicator.getChildAt(0);
                        TabViewItem2 itemTab = (TabViewItem2) container.getChildAt(position);

                        // The selected tab gets a pill in the category color; the others return to
                        // the normal look.
                        if (isSelect) {
                            itemTab.setPillBackground(color.trim());
                        } else {
                            itemTab.setNormalState();
                        }
                    }
                };
            }

        });

        // Reselecting the current tab does nothing.
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {

            }
        });
        tabIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_tag, container, false);

        tabIndicator = view.findViewById(R.id.tab_indicator);
        viewPager = view.findViewById(R.id.home_pager);


        Bundle args = getArguments();
        categoryId = args.getString("categoryId");
        color = args.getString("color");
        loadTags();
        return view;
    }
}
