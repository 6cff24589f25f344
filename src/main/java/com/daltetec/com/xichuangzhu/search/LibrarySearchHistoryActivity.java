/*
 * Shows one scope's search history as a flat list of day headers, each followed by its entries.
 * The user can pick an entry to send it back to the caller, or delete entries by swiping, by the
 * delete icon, or all at once after a confirmation. rows mixes String titles and Entry objects,
 * and the adapter and the swipe callback tell them apart with instanceof. Each change goes to
 * LibrarySearchHistory first, and then reload rebuilds rows from storage and sets the visibility
 * of the empty view, the list and the delete-all button. scope is read from the intent in onCreate
 * and passed to every storage call.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 馆藏统一搜索历史：按日分组展示、点历史回填搜索、单条滑动删除 / 全部删除。
 */
public class LibrarySearchHistoryActivity extends XCZBaseFragmentActivity {

    /**
     * Result extra holding the picked entry's text, returned with RESULT_OK.
     */
    public static final String EXTRA_QUERY = "query";

    /** 未设置 = 馆藏统一搜索历史；{@link LibrarySearchHistory#SCOPE_BOOK} = 书库内搜索历史 */
    public static final String EXTRA_SCOPE = "scope";

    /**
     * View types; getItemViewType derives them from the row class, and the swipe callback uses
     * them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_QUERY = 1;

    /**
     * Null selects the default history pool.
     */
    private String scope;
    /**
     * Flat display model: a String row is a day title, and an Entry row is one query.
     */
    private final List<Object> rows = new ArrayList<>();
    private final HistoryAdapter adapter = new HistoryAdapter();

    private TextView emptyView;
    private View deleteAll;
    private RecyclerView listView;

    public static Intent intent(Context context) {
        return intent(context, null);
    }

    public static Intent intent(Context context, String scope) {
        Intent intent = new Intent(context, LibrarySearchHistoryActivity.class);
        // A null or empty scope leaves the extra unset, which selects the default pool.
        if (!TextUtils.isEmpty(scope)) {
            intent.putExtra(EXTRA_SCOPE, scope);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scope = getIntent().getStringExtra(EXTRA_SCOPE);
        setContentView(R.layout.activity_library_search_history);

        TextView title = findViewById(R.id.history_page_title);
        title.setText(R.string.search_history);

        emptyView = findViewById(R.id.history_empty);
        deleteAll = findViewById(R.id.history_delete_all);
        deleteAll.setOnClickListener(v -> confirmClearAll());

        listView = findViewById(R.id.history_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        // No drag directions; only a left swipe is allowed, and getMovementFlags narrows that
        // further by row type.
        ItemTouchHelper swipeHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT) {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                        @NonNull RecyclerView.ViewHolder vh) {
                // 仅查询行可左滑，日期分组标题不可
                if (vh.getItemViewType() == TYPE_HEADER) {
                    return 0;
                }
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder vh,
                                  @NonNull RecyclerView.ViewHolder target) {
                // Rows can't be reordered.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder vh, int direction) {
                // The position can be -1 when the holder is no longer bound, so the bounds and
                // type check below guards the lookup.
                int position = vh.getAdapterPosition();
                if (position >= 0 && position < rows.size()
                        && rows.get(position) instanceof LibrarySearchHistory.Entry) {
                    LibrarySearchHistory.remove(LibrarySearchHistoryActivity.this, scope,
                            ((LibrarySearchHistory.Entry) rows.get(position)).text);
                }
                // Runs even when nothing was removed, so the swiped-away row is bound again
                // instead of being left blank.
                reload();
            }
        });
        swipeHelper.attachToRecyclerView(listView);

        // Must run after the findViewById calls, because reload sets the visibility of those
        // views.
        reload();
    }

    private void reload() {
        rows.clear();
        List<LibrarySearchHistory.DaySection> sections = LibrarySearchHistory.sections(this, scope);
        for (LibrarySearchHistory.DaySection section : sections) {
            // A section with no entries adds no header row.
            if (section.entries.isEmpty()) {
                continue;
            }
            rows.add(section.title);
            rows.addAll(section.entries);
        }
        // Full refresh; every row is rebound, which also resets the group-end dividers.
        adapter.notifyDataSetChanged();
        boolean empty = rows.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        deleteAll.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void confirmClearAll() {
        // A null negative-button listener just closes the dialog.
        new MaterialAlertDialogBuilder(this,
                R.style.ThemeOverlay_XCZ_MaterialAlertDialog)
                .setTitle(R.string.delete_search_history)
                .setMessage(R.string.confirm_clear_all_search_history)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete_search_history, (dialog, which) -> {
                    // Clearing also sets the migrated flag, so old cached history does not come
                    // back.
                    LibrarySearchHistory.clear(this, scope);
                    reload();
                })
                .show();
    }

    // ------------------------------------------------------------------
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Any row that is not an Entry, meaning a title String, is a header.
            return rows.get(position) instanceof LibrarySearchHistory.Entry ? TYPE_QUERY : TYPE_HEADER;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                return new HeaderVH(inflater.inflate(
                        R.layout.item_library_search_history_header, parent, false));
            }
            return new QueryVH(inflater.inflate(
                    R.layout.item_library_search_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            // The holder class matches the row class because both come from getItemViewType on the
            // same rows.
            if (holder instanceof HeaderVH) {
                ((HeaderVH) holder).title.setText((String) row);
            } else {
                ((QueryVH) holder).bind((LibrarySearchHistory.Entry) row, position);
            }
        }
    }

    private static class HeaderVH extends RecyclerView.ViewHolder {

        final TextView title;

        HeaderVH(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header_title);
        }
    }

    private class QueryVH extends RecyclerView.ViewHolder {

        final TextView query;
        final View divider;
        final ImageView delete;

        QueryVH(@NonNull View itemView) {
            super(itemView);
            query = itemView.findViewById(R.id.item_query);
            divider = itemView.findViewById(R.id.item_divider);
            delete = itemView.findViewById(R.id.item_delete);
        }

        /**
         * position is used to look at the next row when choosing whether to show the divider.
         */
        void bind(LibrarySearchHistory.Entry entry, int position) {
            query.setText(entry.text);
            // 分割线：同组内显示，组末不显示（下一项是标题或末尾）
            boolean lastInGroup = position + 1 >= rows.size()
                    || !(rows.get(position + 1) instanceof LibrarySearchHistory.Entry);
            divider.setVisibility(lastInGroup ? View.GONE : View.VISIBLE);

            View.OnClickListener pick = v -> {
                // Sends the text back through EXTRA_QUERY and closes the screen.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_QUERY, entry.text));
                finish();
            };
            itemView.setOnClickListener(pick);
            // The listener is set on the text view as well, so a tap on the text also picks the
            // entry.
            query.setOnClickListener(pick);

            delete.setOnClickListener(v -> {
                // Removes every stored copy of this text, then rebuilds the list.
                LibrarySearchHistory.remove(LibrarySearchHistoryActivity.this, scope, entry.text);
                reload();
            });
        }
    }
}
