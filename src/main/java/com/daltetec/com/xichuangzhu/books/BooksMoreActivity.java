/*
 * Hosts a swipeable hub of book pages: a categories page and the user's own books
 * (BookListFragment type 1). It also has a round header tab view that moves the pager and a search
 * button. onCreate sets up the header with the starting tab from the "position" extra and then
 * builds the pager on that index. After that, onSelected keeps currentTab and the pager in step
 * with header taps.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.widget.HeadTabView_Round;

import java.util.ArrayList;

/**
 * Acts as the header's tab listener, so tab taps arrive in onSelected.
 */
public class BooksMoreActivity extends XCZBaseFragmentActivity implements HeadTabView_Round.TabSelectListener {

    private HeadTabView_Round tabView;
    private int currentTab;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Fragment order defines the page indices: 0 is categories, 1 is the user's books. The index
     * passed in must match one of them.
     */
    private void initPager(int index) {
        viewPager = findViewById(R.id.viewPager);
        fragments= new ArrayList<>();

        Fragment categoriesFragment = new BoosCategroiesFragment();
        Bundle categoriesArgs = new Bundle();
        // The "bookTab" extra is forwarded as the categories page's "initialTab", defaulting to 1
        // when absent.
        categoriesArgs.putInt("initialTab", getIntent().getIntExtra("bookTab",1));
        categoriesFragment.setArguments(categoriesArgs);
        fragments.add(categoriesFragment);

        Fragment myBooksFragment = new BookListFragment();
        Bundle bundle = new Bundle();
        // Type 1 turns the list into the signed-in user's books, or a static empty hint when
        // nobody is signed in.
        bundle.putInt("type", 1);
        myBooksFragment.setArguments(bundle);
        fragments.add(myBooksFragment);

        String[] titles = {
                getString(R.string.tab_recommend),
                getString(R.string.tab_mine),
                getString(R.string.tab_classic)
        };
        TabPagerAdapter2 pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        currentTab = index;
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booksmore);
        tabView = findViewById(R.id.tab_head_v);
        // The "position" extra picks the tab and page that start selected; it defaults to 0.
        currentTab = getIntent().getIntExtra("position", 0);
        tabView.setTab(currentTab, getString(R.string.books_tab_top), getString(R.string.tab_all_books), this);
        View vSearchEntry = findViewById(R.id.btn_search);
        vSearchEntry.setContentDescription(getString(R.string.desc_search_books));
        // The search button opens BookSearchActivity.
        vSearchEntry.setOnClickListener(v -> startActivity(new Intent(this, BookSearchActivity.class)));
        // Runs after setTab, so the header and the pager start on the same index.
        initPager(currentTab);
    }

    @Override
    public void onSelected(int type) {
        currentTab = type;
        // The null check covers a selection callback arriving before initPager has assigned the
        // pager, because setTab registers this listener first.
        if (viewPager != null) {
            viewPager.setCurrentItem(type);
        }
    }
}
