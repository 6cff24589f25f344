/*
 * Full-screen host for FragmentConversation on a dark background, with the fragment told through
 * boolean arguments to show a back control and hide its own page title.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentConversation;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class ConversationActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.dark_color);
        setContentView(R.layout.activity_conversation);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.dark_color));
        ThemeHelper.applyInsets(findViewById(R.id.drag_layout));
        // After recreation the FragmentManager restores the existing fragment, so adding only on a
        // fresh start avoids placing a second one on top.
        if (savedInstanceState == null) {
            Fragment fragment = new FragmentConversation();
            Bundle args = new Bundle();
            args.putBoolean("show_back", true);
            args.putBoolean("hide_page_title", true);
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drag_layout, fragment)
                    .commit();
        }
    }

    /**
     * Overrides the base-class hook with false; inset handling for this screen is done by
     * ThemeHelper.applyInsets in onCreate.
     */
    @Override
    protected boolean padEdgeToEdgeSystemBars() {
        return false;
    }
}
