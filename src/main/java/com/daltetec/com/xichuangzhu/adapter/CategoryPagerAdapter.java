/*
 * Serves the given fragment list as pager pages and takes tab titles and custom tab views from a
 * parallel category list. Page i is fragments[i], titled with the name of category i. The one- and
 * two-argument constructors leave categories null, so createTabView needs the three-argument
 * constructor.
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
import com.daltetec.com.xichuangzhu.model.BookCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    List<BookCategory> categories;
    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    public CategoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    public CategoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<BookCategory> categories) {
        super(fm);
        this.fragments = fragments;
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Inflates a tab showing the category name; the newIcon marker is visible only on the first
     * tab and hidden on every other.
     */
    public View createTabView(Context context, int pos) {
        View view = LayoutInflater.from(context).inflate(R.layout.calendar_tabview, null);
        TextView catNameView = view.findViewById(R.id.catName);
        catNameView.setText(categories.get(pos).getName());

        ImageView newIcon = view.findViewById(R.id.newIcon);
        if (pos == 0) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }

        return view;
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Returns an empty title when categories is null or shorter than the page list.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (categories!=null && position < categories.size()) {
            return categories.get(position).getName();
        }
        return "";
    }
}
