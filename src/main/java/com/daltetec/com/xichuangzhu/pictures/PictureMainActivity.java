/*
 * Shows a tab bar and a pager of picture pages: an explore home page first, then one page for each
 * share image category fetched from the cloud. onCreate binds the views, then loadCategories calls
 * the cloud function. On success, setupPages builds the fragments and titles in the same order and
 * attaches them to the pager and tab indicator. When a page is selected, the previous fragment's
 * initViews is called and the new one loads its data, waiting for a posted pass if its view does
 * not exist yet.
 */
package com.daltetec.com.xichuangzhu.pictures;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.model.ShareImageCategory;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class PictureMainActivity extends XCZBaseFragmentActivity {

    private static final String TAG = "PictureMainActivity";
    /**
     * Fragment of the selected page; it starts as the explore fragment.
     */
    private PictureBaseFragment currentFragment;
    private ViewPager viewPager;
    private List<ShareImageCategory> categories;
    private ArrayList<Fragment> fragments;
    private TabPageIndicator tabIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_main);
        initView();
        // initView runs first because the category callback uses viewPager and tabIndicator.
        initData();
    }

    private void initView(){
        viewPager = findViewById(R.id.viewpager);
        tabIndicator = findViewById(R.id.tab_indicator);
    }

    private void initData(){
        loadCategories();
    }

    /**
     * Package-level access to the indicator, so that PictureTabViewFactory can reach the tab views
     * inside it.
     */
    static TabPageIndicator getTabIndicator(PictureMainActivity activity) {
        return activity.tabIndicator;
    }

    private void loadCategories(){

        CloudApi.callFunction("getShareImageCategories", null, new FunctionCallback<List<ShareImageCategory>>() {
            @Override
            public void done(List<ShareImageCategory> categoryList, LCException e) {
                // A null list means no pages or tabs are set up; the error is logged and shown. An
                // empty list still gives the single explore tab.
                if (categoryList!=null){
                    categories = categoryList;
                    setupPages();
                } else {
                    LogUtils.log(TAG, "loadCategories failed:" + e);
                    Toast.makeText(PictureMainActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupPages(){
        fragments = new ArrayList<>();
        // the first tab is the explore page, placed before the loaded categories
        ShareImageCategory category = new ShareImageCategory();
        category.put("name", "探索");
        // The returned list is changed in place, so each category ends up one index later than it
        // was returned. Index 0 becomes a PictureHomeFragment and every other index a
        // PictureCateFragment.
        categories.add(0, category);
        String[] titles = new String[categories.size()];
        for (int i=0; i<categories.size(); i++){
            titles[i] = categories.get(i).getName();
            if (i==0){
                currentFragment = new PictureHomeFragment();
                fragments.add(currentFragment);
            }else {
                fragments.add(new PictureCateFragment(categories.get(i)));
            }
        }

        // Titles and fragments share indices, so tab i and page i show the same category.
        tabIndicator.setViewHolderCreator(new PictureTabViewCreator(this, titles));
        viewPager.setAdapter(new TabPagerAdapter2(getSupportFragmentManager(), fragments, titles));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.log(TAG, "onPageSelected:"+position);
                PictureBaseFragment fragment = (PictureBaseFragment) fragments.get(position);
                // The fragment being left has initViews called; selecting the fragment that is
                // already current skips this.
                if (currentFragment!=null && currentFragment!=fragment){
                    currentFragment.initViews();
                }
                currentFragment = fragment;
                refreshFragment(fragment);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabIndicator.setViewPager(viewPager);

    }

    /**
     * Runs after the post. It loads only if this fragment is still current and its view now
     * exists; otherwise it does nothing and does not retry.
     */
    private void refreshFragmentIfCurrent(PictureBaseFragment fragment){
        if (currentFragment==fragment && fragment.getView()!=null){
            fragment.loadData();
        }
    }

    private void refreshFragment(PictureBaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment.getView() != null) {
            fragment.loadData();
        } else {
            // The view is not created yet, so the load is deferred through the pager's message
            // queue.
            viewPager.post(() -> refreshFragmentIfCurrent(fragment));
        }
    }

}
