/*
 * Hosts two writing fragments in one container, tagged "full" for TabletWriteFragment and "single"
 * for HandWriteFragment, and swaps between them. onCreate hands the intent's isPoetry flag and
 * text to both through one argument bundle. It attaches only one of them, picked by the shared
 * static AppConstants.adIndex. switchFragment later shows the requested fragment, attaching it on
 * first use, and hides the other.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;

public class TabletWriteActivity extends XCZBaseFragmentActivity {

    private HandWriteFragment handWriteFragment;
    private TabletWriteFragment tabletWriteFragment;
    private boolean isPoetry = false;
    public static int modeFull;
    public static int modeSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_act);
        isPoetry = getIntent().getBooleanExtra("isPoetry", false);
        String text = getIntent().getStringExtra("text");
        // A missing extra becomes an empty string, so both fragments always get a non-null "text"
        // argument.
        if (text == null) {
            text = "";
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPoetry", isPoetry);
        bundle.putString("text", text);
        // After a recreation the fragment manager brings back attached fragments under their tags.
        // Looking them up here reuses those instances instead of stacking new copies in the
        // container.
        handWriteFragment = (HandWriteFragment) getSupportFragmentManager().findFragmentByTag("single");
        tabletWriteFragment = (TabletWriteFragment) getSupportFragmentManager().findFragmentByTag("full");
        // When either tag is found nothing is added, because the restored fragment is already in
        // place. The one not found is still created with fresh arguments so switchFragment can
        // attach it later.
        boolean restored = handWriteFragment != null || tabletWriteFragment != null;
        if (handWriteFragment == null) {
            handWriteFragment = new HandWriteFragment();
            handWriteFragment.setArguments(bundle);
        }
        if (tabletWriteFragment == null) {
            tabletWriteFragment = new TabletWriteFragment();
            tabletWriteFragment.setArguments(bundle);
        }
        // adIndex 0 starts with the full fragment and any other value with the single one, so only
        // one fragment is attached at launch.
        if (!restored && AppConstants.adIndex == 0) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, tabletWriteFragment, "full")
                    .commit();
        } else if (!restored) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, handWriteFragment, "single")
                    .commit();
        }
    }

    /**
     * Any type other than 0 selects the "single" mode. The type is stored in adIndex first, so the
     * next onCreate opens in the same mode. The branches depend on which fragments isAdded()
     * reports. The target fragment is added with the container and its tag only while it is
     * not yet added.
     */
    public void switchFragment(int type) {
        AppConstants.adIndex = type;
        // The nested isAdded checks cover all four attach states of the pair. For example, type 0
        // with only "single" attached adds "full" and hides "single" in one transaction.
        if (type == 0) {
            if (tabletWriteFragment.isAdded()) {
                if (handWriteFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction()
                            .show(tabletWriteFragment).hide(handWriteFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(tabletWriteFragment).commit();
                }
            } else if (handWriteFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, tabletWriteFragment, "full")
                        .hide(handWriteFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, tabletWriteFragment, "full").commit();
            }
        } else {
            if (handWriteFragment.isAdded()) {
                if (tabletWriteFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().show(handWriteFragment)
                            .hide(tabletWriteFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(handWriteFragment).commit();
                }
            } else if (tabletWriteFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, handWriteFragment, "single")
                        .hide(tabletWriteFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, handWriteFragment, "single").commit();
            }
        }
    }
}
