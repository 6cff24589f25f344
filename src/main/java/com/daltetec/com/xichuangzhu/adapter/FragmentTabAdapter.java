/*
 * Supplies ViewPager pages from a FragmentProvider and caches each fragment the pager actually
 * instantiates, keyed by position, so callers can reach live pages through getCachedFragment.
 * instantiateItem adds to that cache and destroyItem drops from it, so the cache holds only the
 * pages the pager currently keeps. getCachedFragment returns null for any other position.
 */
package com.daltetec.com.xichuangzhu.adapter;

import org.jetbrains.annotations.NotNull;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    SparseArray<Fragment> fragments = new SparseArray<>();
    private FragmentProvider provider;

    public FragmentTabAdapter(FragmentManager fm, FragmentProvider provider) {
        super(fm);
        this.provider = provider;
    }

    @Override
    public Fragment getItem(int position) {
        return this.provider.getFragment(position);
    }

    public Fragment getCachedFragment(int position) {
        return this.fragments.get(position);
    }

    @Override
    public void destroyItem(@NotNull @androidx.annotation.NonNull ViewGroup container, int position,
            @NotNull @androidx.annotation.NonNull Object object) {
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.provider.getCount();
    }

    @Override
    public int getItemPosition(@NotNull @androidx.annotation.NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages,
        // which asks the provider for them again.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come only from the titles array; with no array, or for a position past its end,
        // the tab gets an empty title.
        if (this.titles != null && position < this.titles.length) {
            return this.titles[position];
        } else {
            return "";
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }

    public interface FragmentProvider {
        Fragment getFragment(int position);

        int getCount();
    }
}
