/*
 * Shows a four-column grid of the library categories found in the usage store, rebuilt each time
 * the screen is created or resumed. reload resolves stored usage entries against the collections
 * from the DAO and drops any without a collection. It then builds a picture or text adapter,
 * chosen by a saved layout preference. The header's delete icon asks for confirmation, clears the
 * stored usage and reloads, and it is dimmed and disabled while nothing is listed.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionTextAdapter;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.CategoryUsage;
import com.daltetec.com.xichuangzhu.utils.FrequentCollectionHelper;
import com.daltetec.com.xichuangzhu.utils.LibraryCategoryUsageStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LibraryCategoryBrowseHistoryActivity extends XCZBaseFragmentActivity {

    private RecyclerView recyclerView;
    private ImageView clearButton;
    private CollectionDao collectionDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_favorites_categories);
        ((TextView) findViewById(R.id.nav_back)).setText(R.string.library_history);
        ((TextView) findViewById(R.id.nav_title_poetry)).setText(R.string.browsing_history_categories_title);
        recyclerView = findViewById(R.id.categoryRecyclerView);
        // Four columns per row in the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        collectionDao = new CollectionDao(this);
        initClearButton();
        // onResume follows onCreate, so on first opening the list is built twice.
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on return so usage recorded elsewhere shows up.
        reload();
    }

    private void reload() {
        // The id-to-collection map lets the store attach a collection to each usage entry; entries
        // left with a null collection are filtered out below.
        Map<String, Collections> collectionsById = FrequentCollectionHelper.collectionsById(collectionDao);
        List<CategoryUsage> items = LibraryCategoryUsageStore.getFrequentItems(this, collectionsById);
        List<Collections> collections = new ArrayList<>();
        for (CategoryUsage item : items) {
            if (item.collection != null) {
                collections.add(item.collection);
            }
        }
        // clearButton is null when the layout has no icon view. With an empty list the button is
        // disabled and drawn at 0.4 alpha.
        if (clearButton != null) {
            clearButton.setEnabled(!collections.isEmpty());
            clearButton.setAlpha(collections.isEmpty() ? 0.4f : 1f);
        }
        // Passed to the adapter through setUsage so it can ask this screen to rebuild the list.
        Runnable refresh = this::reload;
        // A saved value of 1 selects CollectionAdapter; any other value selects
        // CollectionTextAdapter.
        if (AppPrefs.getDefaultedInt(this, "CATA_LAYOUT") == 1) {
            CollectionAdapter adapter = new CollectionAdapter(this, collections);
            adapter.setUsage(true, refresh);
            recyclerView.setAdapter(adapter);
        } else {
            CollectionTextAdapter adapter = new CollectionTextAdapter(this, collections);
            adapter.setUsage(true, refresh);
            recyclerView.setAdapter(adapter);
        }
    }

    private void showClearDialog() {
        // The null negative listener means Cancel only closes the dialog.
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Confirm)
                .setTitle(R.string.library_history_clear)
                .setMessage(R.string.library_history_clear_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.library_history_clear_action, this::onClearConfirmed)
                .show();
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        // Reloading after the clear empties the grid and disables the clear button.
        LibraryCategoryUsageStore.clearCollectionUsage(this);
        reload();
    }

    private void onClearClicked(View v) {
        showClearDialog();
    }

    private void initClearButton() {
        View rightAction = findViewById(R.id.poetry_right_action);
        if (rightAction != null) {
            rightAction.setVisibility(View.VISIBLE);
        }
        clearButton = findViewById(R.id.poetry_right_action_icon);
        // Without the icon view, no click handler is attached and the screen has no way to clear.
        if (clearButton == null) {
            return;
        }
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setImageResource(R.drawable.ic_action_delete_sweep);
        clearButton.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.control_icon_orange)));
        clearButton.setContentDescription(getString(R.string.library_history_clear));
        clearButton.setOnClickListener(this::onClearClicked);
    }
}
