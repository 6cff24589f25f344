/*
 * Shows every collection of one collection kind in a four-column grid and offers two header icons,
 * one opening a quotes list for the kind and one opening a works search pre-filled with the kind's
 * works. onCreate takes the kind id from the "kindId" extra or, failing that, the scheme "id"
 * parameter. It then loads the stored kind and its collections and picks an image or text adapter
 * from the CATA_LAYOUT preference. The works icon runs a background query whose result reaches
 * InnerSearchActivity through a static setter before that screen starts. loadTask and loadDialog
 * are kept so onDestroy can cancel the query and close the dialog.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionTextAdapter;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.List;

/**
 * 显示某一类别下的全部合集.
 */
public class CatagoryMoreActivity extends XCZBaseFragmentActivity {
    /**
     * Stays null when onCreate returns early because no kind id was found.
     */
    private RecyclerView recyclerView;
    /**
     * Resolved once in onCreate and passed to both destination screens.
     */
    private String kindId;
    /**
     * Starts as the extra, then is replaced by the stored kind's name once the kind is found.
     */
    private String kindName;
    /**
     * Like tag, read from the intent and passed unchanged to whichever adapter is chosen through
     * setSource.
     */
    private String from;
    private String tag;

    /**
     * Most recent works query, checked so a tap during a running query starts nothing new.
     */
    private AsyncTask<Void, Void, List<Works>> loadTask;

    /** Dialog shown by the latest load, closed when this screen is destroyed. */
    private LoadingDialog loadDialog;

    /**
     * Click handler for the works icon; the view argument is unused.
     */
    private void onWorksClick(View v) {
        loadWorksAndOpen();
    }

    private void onQuotesClick(View v) {
        Intent intent = new Intent(this, CollectionKindQuotesActivity.class);
        intent.putExtra(CollectionKindQuotesActivity.EXTRA_KIND_ID, kindId);
        intent.putExtra(CollectionKindQuotesActivity.EXTRA_KIND_NAME, kindName);
        startActivity(intent);
    }

    /** 在后台按类别查询作品，完成后打开搜索页 */
    private void loadWorksAndOpen() {
        // Only a RUNNING task blocks a new load; once the task has finished, each later tap starts
        // a fresh query and dialog.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Kept in a final local so each task dismisses the dialog it opened, while the field only
        // tracks the latest one for onDestroy.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadDialog = loadingDialog;
        loadingDialog.show();
        loadTask = new AsyncTask<Void, Void, List<Works>>() {
            @Override
            protected List<Works> doInBackground(Void... voids) {
                // Runs off the main thread with the poetry.dao CollectionDao, a different class
                // from the CollectionDao imported for the grid.
                return new com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao(CatagoryMoreActivity.this)
                        .searchWorksByKind(kindId, "");
            }

            @Override
            protected void onPostExecute(List<Works> works) {
                // Dismissed before the finishing check so the dialog closes even when the screen
                // is going away.
                loadingDialog.dismiss();
                if (isFinishing()) {
                    return;
                }
                // The works list travels through a static setter rather than the intent, so it
                // must be set before startActivity.
                InnerSearchActivity.setPendingWorks(works);
                Intent intent = new Intent(CatagoryMoreActivity.this, InnerSearchActivity.class);
                // Reuses the quotes screen's extra keys for kind id and name.
                intent.putExtra(CollectionKindQuotesActivity.EXTRA_KIND_ID, kindId);
                intent.putExtra(CollectionKindQuotesActivity.EXTRA_KIND_NAME, kindName);
                startActivity(intent);
            }
        };
        loadTask.execute();
    }

    private void setupHeaderIcons() {
        View iconBar = findViewById(R.id.header_icon_bar);
        ImageView btnWorksSearch = findViewById(R.id.btn_works_search);
        ImageView btnQuotesSearch = findViewById(R.id.btn_search_icon);
        if (iconBar != null) {
            iconBar.setVisibility(View.VISIBLE);
        }
        // One tint built once and shared by both icons.
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primaryText));
        if (btnWorksSearch != null) {
            btnWorksSearch.setVisibility(View.VISIBLE);
            btnWorksSearch.setImageResource(R.drawable.ic_search_24);
            btnWorksSearch.setImageTintList(tint);
            // A null or empty kind name is formatted as an empty string instead of the text
            // "null".
            btnWorksSearch.setContentDescription(getString(R.string.search_works_in_category,
                    TextUtils.isEmpty(kindName) ? "" : kindName));
            btnWorksSearch.setOnClickListener(v -> onWorksClick(v));
        }
        if (btnQuotesSearch != null) {
            btnQuotesSearch.setVisibility(View.VISIBLE);
            btnQuotesSearch.setImageResource(R.drawable.ic_quote_vector);
            btnQuotesSearch.setImageTintList(tint);
            btnQuotesSearch.setContentDescription(getString(R.string.search_quotes_in_category,
                    TextUtils.isEmpty(kindName) ? "" : kindName));
            btnQuotesSearch.setOnClickListener(v -> onQuotesClick(v));
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagory_more);
        from = getIntent().getStringExtra("from");
        tag = getIntent().getStringExtra("tag");
        kindId = getIntent().getStringExtra("kindId");
        kindName = getIntent().getStringExtra("kindName");
        // Falls back to the "id" scheme parameter only when the extra is missing or empty.
        if (TextUtils.isEmpty(kindId)) {
            String schemeId = AppUtils.getSchemeString(getIntent(), "id");
            if (!TextUtils.isEmpty(schemeId)) {
                kindId = schemeId;
            }
        }
        // Without any kind id the layout stays blank: no title, grid or header icons.
        if (TextUtils.isEmpty(kindId)) {
            return;
        }
        TextView btnBack = findViewById(R.id.btn_back);
        btnBack.setText("返回");
        TextView barTitle = findViewById(R.id.title_textview);
        // Shows the extra's name at once; it is overwritten below after the stored kind loads.
        barTitle.setText(kindName);
        recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);
        recyclerView.setLayoutManager(gridLayoutManager);
        CollectionDao collectionDao = new CollectionDao(this);
        CollectionKinds kinds = collectionDao.getCollectionKindById(kindId);
        // For an unknown id the title keeps the extra's name and the header icons are never set
        // up.
        if (kinds == null) {
            return;
        }
        kindName = kinds.getName();
        LogUtils.e("kindName:" + kindName);
        TextView titleView = findViewById(R.id.title_textview);
        titleView.setText(kindName);
        // Runs after kindName is final so the icons' content descriptions use the stored name.
        setupHeaderIcons();
        List<Collections> collections = collectionDao.getCollectionsByKindId(kindId);
        if (collections == null) {
            return;
        }
        // The raw list passes through Collections.presentable before it reaches an adapter.
        collections = Collections.presentable(collections);
        Context context = this;
        // A stored value of 1 selects the image adapter; any other value selects the text adapter.
        if (AppPrefs.getDefaultedInt(CatagoryMoreActivity.this, "CATA_LAYOUT") == 1) {
            CollectionAdapter collectionAdapter = new CollectionAdapter(context, collections);
            collectionAdapter.setSource(from, tag);
            recyclerView.setAdapter(collectionAdapter);
        } else {
            CollectionTextAdapter collectionTextAdapter = new CollectionTextAdapter(context,
                    collections);
            collectionTextAdapter.setSource(from, tag);
            recyclerView.setAdapter(collectionTextAdapter);
        }
    }

    @Override protected void onDestroy() {
        if (loadTask != null) {
            // With cancel(true) AsyncTask skips onPostExecute, so a cancelled load never opens the
            // search screen.
            loadTask.cancel(true);
        }
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        super.onDestroy();
    }
}
