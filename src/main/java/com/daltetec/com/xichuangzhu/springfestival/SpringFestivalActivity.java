/*
 * Hosts two fragments in one container, switched by two tab labels. Tapping a label marks it
 * selected and passes its fragment to addFra, which hides and shows fragments instead of replacing
 * them, so both keep their state. curFra records the fragment now shown, so every switch must go
 * through addFra to keep it accurate. On creation the first label is selected and its fragment
 * shown.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class SpringFestivalActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private FontTextView chun;
    private FontTextView lian;
    private Fragment fraChun;
    private Fragment fraLian;
    private Fragment curFra;


    // Shows the given fragment (adding it on first use) and hides the current one
    private void addFra(Fragment fra) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fra.isAdded()) {
            transaction.show(fra);
        } else {
            // The tag is the class name, which is what initView searches for with
            // findFragmentByTag after recreation. A different tag here would stop that reuse and
            // stack duplicates.
            transaction.add(R.id.line_content, fra, fra.getClass().getName());
        }
        // When the current tab is tapped again, fra equals curFra, so the fragment is shown again
        // and nothing is hidden.
        if (curFra != null && curFra != fra) {
            transaction.hide(curFra);
        }
        transaction.commit();
        // This is updated after commit so the next call knows which fragment to hide.
        curFra = fra;
    }


    private void initView() {
        chun = findViewById(R.id.tv_chun);
        lian = findViewById(R.id.tv_lian);

        chun.setTextSize(25);
        lian.setTextSize(25);
        chun.setTypeface();
        lian.setTypeface();
        chun.setSelected(true);
        chun.setOnClickListener(this);
        lian.setOnClickListener(this);

        // Fragments restored after recreation are reused instead of adding new ones on top.
        fraChun = getSupportFragmentManager().findFragmentByTag(SpringChunFragment.class.getName());
        if (fraChun == null) {
            fraChun = new SpringChunFragment();
        }
        fraLian = getSupportFragmentManager().findFragmentByTag(SpringLianFragment.class.getName());
        if (fraLian == null) {
            fraLian = new SpringLianFragment();
        } else {
            // A restored fraLian may still be shown, so it is hidden when fraChun is shown.
            curFra = fraLian;
        }
        // The first fragment is shown at start, matching the selected state set on chun above.
        addFra(fraChun);

    }

    @Override
    public void onClick(View v) {
        // Only the two labels register this listener, so other ids fall through the switch without
        // action.
        switch (v.getId()) {
            case R.id.tv_chun:
                chun.setSelected(true);
                lian.setSelected(false);
                addFra(fraChun);
                break;

            case R.id.tv_lian:
                chun.setSelected(false);
                lian.setSelected(true);
                addFra(fraLian);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_festival);
        initView();
    }
}
