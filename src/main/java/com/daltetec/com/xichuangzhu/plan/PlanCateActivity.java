/*
 * Shows a category screen whose fragment type depends on the saved "CATA_LAYOUT" preference. The
 * fragment is added only on a fresh start, because on recreation the fragment manager restores the
 * one already attached.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.CateNewFragment;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategoryV;

public class PlanCateActivity extends XCZBaseFragmentActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_cate);

        int layout = AppPrefs.getDefaultedInt(this, "CATA_LAYOUT");
        // A value of 0 picks CateNewFragment, 1 picks FragmentCategory, and any other value picks
        // FragmentCategoryV.
        if (layout == 0) {
            fragment = new CateNewFragment();
        } else if(layout == 1) {
            fragment = new FragmentCategory();
        } else {
            fragment = new FragmentCategoryV();
        }

        // On recreation the newly built fragment held in the field is never attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment, "")
                    .commit();
        }
    }

}
