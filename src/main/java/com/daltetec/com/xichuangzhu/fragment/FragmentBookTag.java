/*
 * Shows a strip of tabs above a ViewPager, one tab per book tag of a category, with a
 * BookListFragment on each page. onCreateView reads categoryId from the arguments and calls
 * loadTags, which calls the cloud function "getBookTagsByCategory". Its callback rebuilds the tags
 * list with a leading "全部" entry and then calls setupPagerAndIndicator. The page adapter and the
 * tab views both read the shared tags list by position, so the list must be filled before the
 * pager is wired.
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
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.books.BookListFragment;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItem2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentBookTag extends Fragment {
    private String categoryId;
    /**
     * Each PoemInfo serves as a tag holder: its title is the tab label and its author is the tag's
     * objectId, which becomes the page's tagId; the leading "全部" entry gets a title only.
     */
    private List<PoemInfo> tags = new ArrayList<>();
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    FragmentTabAdapter adapter;
    public FragmentBookTag() {
        // Required empty public constructor
    }

    private void loadTags() {
        Map<String, Object> param = new HashMap<>();
        param.put("categoryId", categoryId);
        // The error argument is not checked; when the call yields a null list, the loop is skipped
        // and only the "全部" tab is built.
        CloudApi.callFunction("getBookTagsByCategory", param, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> lcObjects, LCException e) {
                if (null == tags) return;
                // Cleared before refilling so that a second load does not append duplicate tabs.
                tags.clear();
                PoemInfo allInfo = new PoemInfo();
                allInfo.setTitle("全部");
                tags.add(allInfo);
                if (lcObjects != null) {
                    for (int i = 0; i < lcObjects.size(); i++) {
                        PoemInfo info = new PoemInfo();
                        info.setTitle(lcObjects.get(i).getString("name"));
                        info.setAuthor(lcObjects.get(i).getObjectId());
                        tags.add(info);
                    }
                }
                // Runs only after the list is rebuilt, because the adapter's count and every tab
                // view are taken from tags.
                setupPagerAndIndicator();
            }
        });
    }

    private void setupPagerAndIndicator() {
        // The callback can arrive after the fragment has left its activity;
        // getChildFragmentManager and getContext need an attached fragment, so setup is skipped
        // then.
        if(!isAdded()){
            return;
        }
        adapter = new FragmentTabAdapter(getChildFragmentManager(), new FragmentTabAdapter.FragmentProvider()
        {

            @Override
            public Fragment getFragment(int position) {
                BookListFragment fragment = new BookListFragment();
                Bundle b = new Bundle();
                b.putString("categoryId", categoryId);
                // Position 0 is the "全部" entry, so server tags are shifted by one: with two tags
                // the count is 3 and page 2 gets the second tag's objectId.
                b.putString("tagId", tags.get(position).getAuthor());
                b.putInt("type", 5);
                fragment.setArguments(b);
                return fragment;
            }

            @Override
            public int getCount() {
                return tags.size();
            }
        });
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on every swipe.
        viewPager.setOffscreenPageLimit(3);
        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        PoemInfo info = tags.get(position);
                        return new TabViewItem2(getContext(), info.getTitle());
                    }

                    @Override
                    public void setSelected(int position, boolean selected) {
                        // Assumes the indicator's first child is a LinearLayout whose children are
                        // the TabViewItem2 tabs in page order. The selected tab gets a #007AFF
                        // pill and the others return to their normal state.
                        LinearLayout layout = (LinearLayout) tabIndicator.getChildAt(0);
                        TabViewItem2 item = (TabViewItem2) layout.getChildAt(position);
                        if (selected) {
                            item.setPillBackground("#007AFF");
                        } else {
                            item.setNormalState();
                        }
                    }
                };
            }
        });
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int arg0) {

            }
        });
        // The pager is linked last, once its adapter and the tab holder creator are set.
        tabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_tag, container, false);
        tabIndicator = view.findViewById(R.id.tab_page_indicator);
        viewPager = view.findViewById(R.id.pager);
        // Requires arguments that carry "categoryId"; if no arguments were set, getArguments
        // returns null and this line throws.
        categoryId = getArguments().getString("categoryId");
        loadTags();
        return view;
    }
}
