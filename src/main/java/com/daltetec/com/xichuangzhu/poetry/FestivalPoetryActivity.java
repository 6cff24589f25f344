/*
 * Festival screen with two pages in a ViewPager, a FestivalPoetryFragment and a
 * FestivalContentFragment. Checking a radio button in the RadioGroup moves the pager to the
 * matching page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FestivalContentFragment;
import com.daltetec.com.xichuangzhu.fragment.FestivalPoetryFragment;

import java.util.ArrayList;

public class FestivalPoetryActivity extends XCZBaseFragmentActivity
        implements RadioGroup.OnCheckedChangeListener  {


    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private FestivalPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fes_poetry);
        initView();
    }

    /**
     * The fragment list is filled before setAdapter, because the adapter reads it as soon as the
     * pager asks for pages.
     */
    private void initView() {
        viewPager = findViewById(R.id.vp_festival);
        radioGroup = findViewById(R.id.rg_festival);
        radioGroup.setOnCheckedChangeListener(this);
        pagerAdapter = new FestivalPagerAdapter(getSupportFragmentManager());

        fragments = new ArrayList<>();
        fragments.add( new FestivalPoetryFragment());
        fragments.add( new FestivalContentFragment());

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rb_fes_text selects page 0 and rb_fes_ren page 1; any other id is ignored.
        switch (checkedId) {
            case R.id.rb_fes_text:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_fes_ren:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


    /**
     * Hands out the two fragments built in initView; getCount is fixed at 2 to match that list.
     */
    private class FestivalPagerAdapter extends FragmentPagerAdapter
    {

        public FestivalPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return 2;
        }

    }
}
