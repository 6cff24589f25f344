/*
 * Abstract activity base over XCZBaseFragmentActivity; its onCreate adds nothing beyond the
 * superclass setup.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public abstract class MyBaseActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this super call, or the activity fails with SuperNotCalledException.
        super.onCreate(savedInstanceState);
    }

}
