/*
 * Supplies a fixed list of fragments to a ViewPager, with optional tab titles and a custom tab
 * view per position. Pages come straight from the fragments list, and the titles array feeds both
 * getPageTitle and createTabView.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.daltetec.com.xichuangzhu.R;

import java.util.ArrayList;

public class TabPagerAdapter2 extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public TabPagerAdapter2(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Only position 0 shows the underline, so the first tab looks selected when the tabs are
     * built. Unlike getPageTitle, this method needs titles set and long enough for the position.
     */
    public View createTabView(Context context, int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.view_type_tab_item, null);
        TextView title = tabView.findViewById(R.id.username);
        title.setText(titles[position]);
        ImageView line = tabView.findViewById(R.id.user_line);
        if (position == 0) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
        return tabView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles or an out-of-range position give an empty title instead of an exception.
        if (titles == null || position >= titles.length) {
            return "";
        }
        return titles[position];
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public TabPagerAdapter2(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public TabPagerAdapter2(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

}
