/*
 * Shows the user's browsing history in two tabs, quotes at position 0 and works at position 1,
 * each backed by its own LibraryBrowsingHistoryListFragment in one container. Both fragments stay
 * added, and switching tabs only hides one and shows the other, so each keeps its view while
 * hidden. The chosen tab flows from the start extra, or from saved state, into currentTab.
 * selectTab then keeps currentTab in step with the TabLayout and with BrowsingHistory's stored
 * last tab. The toolbar's search and clear actions, and every refresh, act on whichever tab
 * currentTab names.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;

public class LibraryBrowsingHistoryHubActivity extends XCZBaseFragmentActivity {

    /**
     * Extra read in onCreate: -1 restores BrowsingHistory's last tab, 1 opens works, and any other
     * value, including a missing extra, opens quotes.
     */
    public static final String INITIAL_TAB_EXTRA = "initial_tab";

    /**
     * 0 means quotes and 1 means works; any value other than 1 is treated as quotes by refresh,
     * clear and the search icon's description.
     */
    private int currentTab = 0;

    private TabLayout tabLayout;
    private LibraryBrowsingHistoryListFragment quotesFragment;
    private LibraryBrowsingHistoryListFragment worksFragment;

    /**
     * A null context is ignored rather than starting anything.
     */
    public static void start(Context context, int initialTab) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LibraryBrowsingHistoryHubActivity.class);
        intent.putExtra(INITIAL_TAB_EXTRA, initialTab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558543);
        TextView titleView = findViewById(R.id.center_tview1);
        titleView.setText(2131952643);
        setupToolbarActions();

        int initialTab = getIntent().getIntExtra(INITIAL_TAB_EXTRA, 0);
        // -1 restores the last selected tab
        if (initialTab == -1) {
            currentTab = BrowsingHistory.getLastTab(this);
        } else if (initialTab == 1) {
            currentTab = 1;
        } else {
            currentTab = 0;
        }
        // After recreation the saved tab overrides the extra, so the activity does not jump back
        // to the tab it was launched with.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_tab", currentTab);
        }

        // On recreation the fragment manager has already restored both fragments under these tags;
        // reusing them avoids adding a second pair to the container.
        quotesFragment = (LibraryBrowsingHistoryListFragment)
                getSupportFragmentManager().findFragmentByTag("quotes");
        worksFragment = (LibraryBrowsingHistoryListFragment)
                getSupportFragmentManager().findFragmentByTag("works");
        if (quotesFragment != null && worksFragment != null) {
            // The visible fragment is set again from currentTab so it matches the tab selected
            // below.
            if (currentTab == 1) {
                getSupportFragmentManager().beginTransaction()
                        .hide(quotesFragment)
                        .show(worksFragment)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(worksFragment)
                        .show(quotesFragment)
                        .commit();
            }
        } else {
            quotesFragment = LibraryBrowsingHistoryListFragment.newQuotesInstance();
            worksFragment = LibraryBrowsingHistoryListFragment.newWorksInstance();
            // Hiding the fragment that is not current leaves the other one visible; for currentTab
            // 1, quotes is hidden and works shows.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, quotesFragment, "quotes")
                    .add(R.id.container, worksFragment, "works")
                    .hide(currentTab == 1 ? quotesFragment : worksFragment)
                    .commit();
        }

        tabLayout = findViewById(R.id.browsing_history_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(2131952633));
        tabLayout.addTab(tabLayout.newTab().setText(2131952634));
        // Adding the first tab selects it, so the current tab is selected explicitly; the null
        // check covers a currentTab with no tab at that index.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(currentTab);
        if (selectedTab != null) {
            selectedTab.select();
        }
        ImageView initialSearchIcon = findViewById(R.id.menu_search_button);
        if (initialSearchIcon != null) {
            initialSearchIcon.setContentDescription(getString(
                    currentTab == 1
                            ? 2131952632
                            : 2131952631));
        }
        // The listener is attached only after the initial selection, so building the tabs does not
        // call selectTab, store a last tab or cause an extra reload.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    /**
     * Reloads the visible list each time the activity returns, since history may have changed in
     * activities opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCurrentFragment();
    }

    /**
     * Runs only for user tab changes and ignores positions other than 0 and 1. It stores the
     * choice so a later start with -1 returns to this tab, swaps visibility, updates the search
     * description and reloads the newly shown list.
     */
    private void selectTab(int tab) {
        if (tab != 0 && tab != 1) {
            return;
        }
        currentTab = tab;
        BrowsingHistory.setLastTab(this, tab);
        LibraryBrowsingHistoryListFragment target = currentTab == 1
                ? worksFragment : quotesFragment;
        LibraryBrowsingHistoryListFragment other = currentTab == 1
                ? quotesFragment : worksFragment;
        getSupportFragmentManager().beginTransaction()
                .hide(other)
                .show(target)
                .commit();
        ImageView searchIconView = findViewById(R.id.menu_search_button);
        if (searchIconView != null) {
            searchIconView.setContentDescription(getString(
                    currentTab == 1
                            ? 2131952632
                            : 2131952631));
        }
        refreshCurrentFragment();
    }

    private void refreshCurrentFragment() {
        LibraryBrowsingHistoryListFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.reloadData();
        }
    }

    private LibraryBrowsingHistoryListFragment currentFragment() {
        return currentTab == 1 ? worksFragment : quotesFragment;
    }

    /**
     * Either toolbar icon may be absent from the layout, hence the null checks. The search
     * description set here is the quotes one; onCreate and selectTab swap it.
     */
    private void setupToolbarActions() {
        ImageView searchIcon = findViewById(R.id.menu_search_button);
        ImageView clearIcon = findViewById(R.id.right_button1);
        int iconTint = ContextCompat.getColor(this, 2131099752);
        if (searchIcon != null) {
            searchIcon.setVisibility(View.VISIBLE);
            searchIcon.setImageResource(2131232541);
            searchIcon.setImageTintList(ColorStateList.valueOf(iconTint));
            searchIcon.setContentDescription(getString(2131952631));
            searchIcon.setOnClickListener(this::onSearchClicked);
        }
        if (clearIcon != null) {
            clearIcon.setVisibility(View.VISIBLE);
            clearIcon.setImageResource(2131231179);
            clearIcon.setImageTintList(ColorStateList.valueOf(iconTint));
            clearIcon.setContentDescription(getString(2131952723));
            clearIcon.setOnClickListener(this::onClearClicked);
        }
    }

    private void onSearchClicked(View view) {
        openSearch();
    }

    private void onClearClicked(View view) {
        showClearOptions();
    }

    private void openSearch() {
        LibraryBrowsingHistorySearchActivity.start(this, currentTab);
    }

    /**
     * The first dialog offers a single option, and tapping it opens showClearConfirm; only that
     * dialog's positive button clears anything.
     */
    private void showClearOptions() {
        CharSequence[] options = new CharSequence[]{
                getString(2131952626)
        };
        new MaterialAlertDialogBuilder(this, 2132018142)
                .setItems(options, (dialog, which) -> showClearConfirm())
                .setNegativeButton(2131951853, null)
                .show();
    }

    private void showClearConfirm() {
        new MaterialAlertDialogBuilder(this, 2132018142)
                .setTitle(2131952626)
                .setMessage(2131952628)
                .setNegativeButton(2131951853, null)
                .setPositiveButton(2131952627,
                        (dialog, which) -> clearCurrentHistory())
                .show();
    }

    /**
     * Clears only the history of the tab shown when the user confirmed, then reloads that list so
     * it reflects the cleared history.
     */
    private void clearCurrentHistory() {
        if (currentTab == 1) {
            BrowsingHistory.clearWorkHistory(this);
        } else {
            BrowsingHistory.clearQuoteHistory(this);
        }
        refreshCurrentFragment();
    }
}
