/*
 * Supplies a fixed list of fragments to a ViewPager, with tab titles from either a String list or
 * a String array. The behavior value 1 passed to FragmentPagerAdapter is
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the shown page is resumed. getCount and getItem
 * need the fragments list, which the constructor taking only a FragmentManager leaves null.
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

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private ArrayList<String> titleList;
    private String[] titleArray;


    public TabPagerAdapter(FragmentManager fm) {
        super(fm, 1);
    }

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, 1);
        this.fragments = fragments;
    }

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titleArray) {
        super(fm, 1);
        this.fragments = fragments;
        this.titleArray = titleArray;
    }
    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titleArray) {
        super(fm, 1);
        this.fragments = fragments;
        this.titleList = titleArray;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Reads titleArray only, so it needs the array constructor. The marker image is shown on the
     * first tab and hidden on all others.
     */
    public View createTabView(Context context, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.base_nav_tab, null);
        TextView textView = v.findViewById(R.id.cz_tab_text);
        textView.setText(titleArray[position]);
        ImageView imageView = v.findViewById(R.id.cz_tab_white);
        if (position == 0) {
            imageView.setVisibility(View.VISIBLE);
        }else {
            imageView.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps the base behavior, which treats every page as unchanged when the adapter is
        // refreshed.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The list is tried first and the array next; if neither has that position, the title is
        // empty.
        if(titleList != null && position < titleList.size()){
            return titleList.get(position);
        } else if (titleArray != null && position < titleArray.length) {
            return titleArray[position];
        }else {
            return "";
        }
    }

}
