/*
 * Hosts a modal search fragment built from the "search" extra and the `hideIme` flag. The same
 * flag also keeps the soft keyboard hidden; the window always resizes for the keyboard.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.search.SearchHostFragment;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class SearchAllActivity extends MyBaseActivity {

    public static final String HIDE_IME_KEY = "hideIme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean hideIme = intent != null && getIntent().getBooleanExtra(HIDE_IME_KEY, false);
        getWindow().setSoftInputMode(hideIme
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_search_all);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.color_bg));

        // The fragment is added only on first creation, so a recreated activity keeps its restored
        // fragment instead of stacking a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SearchHostFragment.newModal(
                            getIntent().getStringExtra("search"), hideIme))
                    .commit();
        }
    }
}
