/*
 * Hosts FragmentMyRecord inside the channel_main layout and sets the status bar color.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentMyRecord;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class RecordActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_main);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentMyRecord han = new FragmentMyRecord();
            fm.beginTransaction().add(R.id.channel_container, han).commit();
        }
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.home_bar_back));
    }

}
