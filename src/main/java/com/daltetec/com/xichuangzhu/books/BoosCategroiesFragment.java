/*
 * Hosts a tabbed pager of book categories. Five fixed tabs are built locally: curated, gallery,
 * all books, lists (type 3) and yearly picks (type 4). Then the cloud function getBookCategories
 * is called, and one FragmentBookTag tab is appended for each returned category. The adapter,
 * start tab and tab indicator are set only inside that reply, so the pager stays empty until the
 * call returns. If the call returns no list, only the five fixed tabs appear. categories and
 * fragments are parallel lists: entry i of one names page i of the other.
 */
package com.daltetec.com.xichuangzhu.books;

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
import com.daltetec.com.xichuangzhu.adapter.CategoryPagerAdapter;
import com.daltetec.com.xichuangzhu.fragment.FragmentBookTag;
import com.daltetec.com.xichuangzhu.model.BookCategory;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItem_no_underline;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoosCategroiesFragment extends Fragment {

    /**
     * Paired by index with fragments. The tab views read names from it by position.
     */
    private List<BookCategory> categories = new ArrayList<>();
    private ArrayList<Fragment> fragments;

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * Defaults to 1, the gallery tab, and can be replaced by the initialTab argument in onCreate.
     */
    private int initialTab = 1;

    /**
     * Called from onCreateView, so every view creation rebuilds both lists and calls the cloud
     * function again.
     */
    private void initData() {

        fragments = new ArrayList<>();
        categories = new ArrayList<>();

        //精选书籍
        fragments.add(new BookCategoryTagsFragment());
        BookCategory category = new BookCategory();
        category.setName(getResources().getString(R.string.curation_books));
        categories.add(category);

        //全部书籍图鉴
        Fragment gallery = new BookGalleryFragment();
        fragments.add(gallery);
        category = new BookCategory();
        category.setName(getResources().getString(R.string.all_book));
        categories.add(category);

        // 所有书籍
        Fragment listFragment = new BookListFragment();
        fragments.add(listFragment);
        category = new BookCategory();
        category.setName(getResources().getString(R.string.all_books));
        categories.add(category);

        //书单
        Fragment collectionFragment = new BookListFragment();
        Bundle listBundle = new Bundle();
        // The type argument selects what each BookListFragment loads. The all-books tab above gets
        // no arguments.
        listBundle.putInt("type", 3);
        collectionFragment.setArguments(listBundle);
        fragments.add(collectionFragment);
        category = new BookCategory();
        category.setName(getResources().getString(R.string.book_list));
        categories.add(category);

        //年度书籍
        Fragment yearCollectionFragment = new BookListFragment();
        Bundle yearListBundle = new Bundle();
        yearListBundle.putInt("type", 4);
        yearCollectionFragment.setArguments(yearListBundle);
        fragments.add(yearCollectionFragment);
        category = new BookCategory();
        category.setName(getResources().getString(R.string.year_recomend));
        categories.add(category);

        //从后台获取书籍分类
        String functionName = "getBookCategories";
        Map<String, Object> map = new HashMap<String, Object>();
        CloudApi.callFunction(functionName, map, new FunctionCallback<List<LCObject>>() {
            public void done(List<LCObject> list, LCException e) {
                // The reply can arrive after the fragment has left its activity. Using
                // getChildFragmentManager then would throw, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        LCObject lcObject = list.get(i);
                        String name = lcObject.getString("name");
                        BookCategory category = new BookCategory();
                        category.setName(name);
                        category.setObjectId(lcObject.getObjectId());
                        categories.add(category);

                        Fragment tagFragment = new FragmentBookTag();
                        Bundle bundle = new Bundle();
                        // The category's object id goes both into the tab's BookCategory and into
                        // the tag fragment's categoryId argument.
                        bundle.putString("categoryId", lcObject.getObjectId());
                        tagFragment.setArguments(bundle);
                        fragments.add(tagFragment);
                    }
                }

                CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager(), fragments, categories);
                viewPager.setAdapter(adapter);
                // An out-of-range index falls back to 1. For example, initialTab 9 with 7 pages
                // gives 1, and -1 also gives 1. Index 1 always exists because of the five fixed
                // tabs.
                int targetTab = (initialTab >= 0 && initialTab < fragments.size()) ? initialTab : 1;
                viewPager.setCurrentItem(targetTab, false);
                setupTabIndicator();
                // Posted so it runs after the indicator has been attached. It re-applies the
                // target page if attaching moved the pager.
                viewPager.post(() -> selectTab(targetTab));
            }

            private void selectTab(int index) {
                // Does nothing once the fragment is detached or when the pager is already on that
                // page.
                if (!isAdded() || viewPager == null || viewPager.getCurrentItem() == index) {
                    return;
                }
                viewPager.setCurrentItem(index, false);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialTab = getArguments().getInt("initialTab", 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_book_category, container, false);
        tabIndicator = rootView.findViewById(R.id.indicator);
        viewPager = rootView.findViewById(R.id.view_pager);
        initData();
        return  rootView;
    }

    /**
     * The tab view creator and the reselect listener are set before the pager is attached to the
     * indicator.
     */
    public void setupTabIndicator() {
        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int i) {
                        // Names are read by position, so categories must stay in the same order as
                        // the adapter's fragments.
                        String name = categories.get(i).getName();
                        return new TabViewItem_no_underline(getContext(), name);
                    }

                    @Override
                    public void setSelected(int i, boolean selected) {
                        // Finds the tab as the i-th child of the indicator's first child, which
                        // must be a LinearLayout of TabViewItem_no_underline views.
                        TabViewItem_no_underline tabViewItem = (TabViewItem_no_underline) ((LinearLayout) tabIndicator.getChildAt(0)).getChildAt(i);
                        if (selected) {
                            BookCategory category = categories.get(i);
                            tabViewItem.select();
                        } else {
                            tabViewItem.deselect();
                        }
                    }
                };
            }
        });
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int i) {
            }
        });
        tabIndicator.setViewPager(viewPager);
    }
}
