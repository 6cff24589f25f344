/*
 * Shows a user's poetry lists under a fixed header title. The user arrives as a string in the
 * "user" extra and is parsed into an LCUser. It is then handed on as a string in the "user"
 * argument of a PoetryListFragment placed in the content frame.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.valdafen.commonlib.api.CloudApi;

public class UserPListActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_header);
        LCUser curUser = (LCUser) CloudApi.parseObject(getIntent().getStringExtra("user"));
        TextView ta =  findViewById(R.id.header_title);
        ta.setText("诗单");
        Fragment pListFragment = new PoetryListFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the user as the string from LCUser.toString(), under the same key the
        // activity read.
        bundle.putString("user", curUser.toString());
        pListFragment.setArguments(bundle);
        // After recreation the fragment manager has restored the list already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, pListFragment, "").commit();
        }
    }
}
