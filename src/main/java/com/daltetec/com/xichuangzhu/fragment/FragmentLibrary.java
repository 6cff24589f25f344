package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.books.BoosCategroiesFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The library page of MainFragment: inner tabs 0 works (with filters), 1 categories, 2 books and
 * 3 authors. The works filter asks for tab 1 or 3 through selectTab when "more" is tapped, and
 * MainFragment's toolbar (shown on tab 0 only) reaches the works page through onToolbarClick.
 */
public class FragmentLibrary extends Fragment {

    public interface OnTabSelectedListener {
        void onSelected(int tabIndex);
    }

    private static final String[] TITLES = {"作品", "分类", "书籍", "作者"};

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private OnTabSelectedListener tabSelectedListener;
    private int selectedTab;
    private int pagerId;

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pagerId = savedInstanceState.getInt("pager_id");
        }
        if (pagerId == 0) {
            pagerId = View.generateViewId();
        }
        // The pager makes its pages on its first layout, after onResume: the works page loads when it resumes.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof FragmentFilterWorks) {
                    ((FragmentFilterWorks) f).loadIfEmpty();
                }
            }
        }, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(inflater.getContext());
        root.addView(tabLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(inflater.getContext());
        // The pager's fragments are tagged by its id, so it needs a stable one.
        viewPager.setId(pagerId);
        root.addView(viewPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new LibraryPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
                onTabShown(position);
            }
        });
        viewPager.setCurrentItem(selectedTab, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // only the shown page: resumed beside 名句, it would show MainFragment's library toolbar there
        if (isMenuVisible()) {
            onTabShown(selectedTab);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pager_id", pagerId);
    }

    private void onTabShown(int position) {
        if (position == 0) {
            FragmentFilterWorks works = getWorksFragment();
            if (works != null) {
                works.loadIfEmpty();
            }
        }
        if (tabSelectedListener != null) {
            tabSelectedListener.onSelected(position);
        }
    }

    /** Shows inner tab index (0 works, 1 categories, 2 books, 3 authors). */
    public void selectTab(int index) {
        if (index < 0 || index >= TITLES.length) {
            return;
        }
        selectedTab = index;
        if (viewPager != null) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /** The library toolbar opens or closes the filter header of the works tab. */
    public void onToolbarClick() {
        FragmentFilterWorks works = getWorksFragment();
        if (works != null && works.isAdded()) {
            works.toggleAppBar();
        }
    }

    /** The works tab title carries a dot while a filter is applied. */
    public void refreshFilterTint() {
        if (tabLayout == null || tabLayout.getTabAt(0) == null) {
            return;
        }
        FragmentFilterWorks works = getWorksFragment();
        boolean filtered = works != null && works.isFilterEnabled();
        tabLayout.getTabAt(0).setText(filtered ? TITLES[0] + "•" : TITLES[0]);
    }

    @Nullable
    private FragmentFilterWorks getWorksFragment() {
        if (!isAdded() || viewPager == null) {
            return null;
        }
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        return f instanceof FragmentFilterWorks ? (FragmentFilterWorks) f : null;
    }

    private static class LibraryPagerAdapter extends FragmentPagerAdapter {

        LibraryPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new LibraryCategoryPageFragment();
                case 2:
                    return new BoosCategroiesFragment();
                case 3:
                    return FragmentAuthorLibrary.newInstance();
                default:
                    return new FragmentFilterWorks();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
