/*
 * Hosts the AIGC history screen: a ViewPager of AigcHistoryListFragment pages behind a TabLayout,
 * plus a header search icon that opens a text dialog. The standalone-media flag is read once in
 * onCreate, before the header and adapter are built. When set, it gives a single page with the
 * tabs and search bar hidden and a different title. Otherwise one tab is shown per title, and an
 * initial-tab extra may preselect a page. Confirming the search dialog pushes the keyword through
 * applyFilter to each list fragment the fragment manager currently holds.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;

public class AigcHistoryHubActivity extends XCZBaseFragmentActivity {

    /**
     * Int extra naming the page to open first; only values from 1 up to the last title index
     * change the selection.
     */
    public static final String EXTRA_INITIAL_TAB = "initialTab";
    /**
     * Boolean extra; true switches the screen to the single-page layout with no tabs or search.
     */
    public static final String EXTRA_STANDALONE_MEDIA = "standaloneMedia";
    public static final int TAB_SEARCH = 0;
    public static final int TAB_CREATE = 1;

    /**
     * In tab mode this array also sets the page count, so adding a title adds a page and widens
     * the accepted initial-tab range.
     */
    private static final String[] TAB_TITLES = {"搜索", "创作", "翻译", "鉴赏", "仿写"};
    private boolean standalone;

    /**
     * Returns the same array instance, so a caller that writes into it changes the titles the
     * pager shows.
     */
    static String[] getTabTitles() {
        return TAB_TITLES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aigc_history_hub);
        // Must be read before setupHeaderViews and the adapter are built, because both branch on
        // it.
        standalone = getIntent().getBooleanExtra(EXTRA_STANDALONE_MEDIA, false);
        TextView title = findViewById(R.id.aigc_hub_title);
        title.setText(standalone ? R.string.aigc_feed_title : R.string.aigc_history_title);
        AigcNavigator.sizeAndPadImageView(this, 32, 8);
        setupHeaderViews();
        TabLayout tabLayout = findViewById(R.id.aigc_hub_tabs);
        ViewPager viewPager = findViewById(R.id.aigc_hub_pager);
        viewPager.setAdapter(new HubPagerAdapter(getSupportFragmentManager(), standalone));
        if (standalone) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setupWithViewPager(viewPager);
            int initialTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, TAB_SEARCH);
            // Example: extra 3 selects page 3 without animation, while 0, -1 or 5 fail this check
            // and the pager stays on page 0.
            if (initialTab > TAB_SEARCH && initialTab < TAB_TITLES.length) {
                viewPager.setCurrentItem(initialTab, false);
            }
        }
    }

    private void setupHeaderViews() {
        View searchBar = findViewById(R.id.aigc_hub_search_bar);
        ImageView leadingIcon = findViewById(R.id.aigc_hub_title_icon);
        View trailingClear = findViewById(R.id.aigc_hub_search_clear);
        View trailingSpacer = findViewById(R.id.aigc_hub_search_trailing_spacer);
        View backButton = findViewById(R.id.aigc_hub_back);
        // Every lookup is null-checked, so the header setup tolerates a layout that omits any of
        // these ids.
        if (trailingClear != null) {
            trailingClear.setVisibility(View.GONE);
        }
        if (trailingSpacer != null) {
            trailingSpacer.setVisibility(View.GONE);
        }
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        if (standalone) {
            if (searchBar != null) {
                searchBar.setVisibility(View.GONE);
            }
        } else {
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
            }
            if (leadingIcon != null) {
                leadingIcon.setVisibility(View.VISIBLE);
                leadingIcon.setImageResource(R.drawable.ic_aigc_hub_search);
                leadingIcon.setContentDescription(getString(R.string.aigc_hub_search));
                // The search icon is the only entry point to the keyword dialog, and it is wired
                // only in tab mode.
                leadingIcon.setOnClickListener(this::onSearchClick);
            }
        }
    }

    private void onSearchClick(View view) {
        showSearchDialog();
    }

    private void showSearchDialog() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.search);
        int padding = DensityUtils.dpToPx(this, 16.0F);
        input.setPadding(padding, padding, padding, padding);
        new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.aigc_hub_search)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.aigc_hub_search, (dialog, which) -> onSearchConfirmed(input, dialog, which))
                .show();
    }

    private void onSearchConfirmed(EditText input, DialogInterface dialog, int which) {
        // A null Editable becomes an empty keyword, which is still passed on to the fragments.
        filterHistoryLists(input.getText() == null ? "" : input.getText().toString());
    }

    private void filterHistoryLists(String keyword) {
        // Only fragments currently in the manager are filtered, so a page the adapter builds later
        // starts without this keyword.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AigcHistoryListFragment) {
                ((AigcHistoryListFragment) fragment).applyFilter(keyword);
            }
        }
    }

    private static class HubPagerAdapter extends FragmentPagerAdapter {

        private final boolean standalone;

        HubPagerAdapter(@NonNull FragmentManager fm, boolean standalone) {
            // 1: only the current page is resumed
            super(fm, 1);
            this.standalone = standalone;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // In standalone mode every position yields the mine list, and getCount limits the
            // pager to one position.
            if (standalone) {
                return AigcHistoryListFragment.newMineInstance();
            }
            // Position 1 gives the mine list, positions 2 to 4 pass their own number to
            // newInstance, and position 0 falls to the default, newInstance(1).
            switch (position) {
                case TAB_CREATE:
                    return AigcHistoryListFragment.newMineInstance();
                case 2:
                    return AigcHistoryListFragment.newInstance(2);
                case 3:
                    return AigcHistoryListFragment.newInstance(3);
                case 4:
                    return AigcHistoryListFragment.newInstance(4);
                default:
                    return AigcHistoryListFragment.newInstance(1);
            }
        }

        @Override
        public int getCount() {
            return standalone ? 1 : TAB_TITLES.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // An empty title is enough here because the tab strip is hidden in standalone mode.
            if (standalone) {
                return "";
            }
            return TAB_TITLES[position];
        }
    }
}
