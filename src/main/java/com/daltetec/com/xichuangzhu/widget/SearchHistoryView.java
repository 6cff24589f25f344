/*
 * Shows recent search words, newest first, and persists them to a file cache under a key that can
 * be changed. Every change updates the in-memory list and refreshes the adapter. It then shows or
 * hides both the list and the whole view depending on whether the list is empty, and reports that
 * state to the change listener. The stored list is loaded in the constructor under the default key
 * and reloaded by setCacheKey, unless setHistory has already supplied the words.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryView extends LinearLayout {
    private Context context;
    private final List<String> history = new ArrayList<>();
    private HistoryAdapter adapter;
    private OnClickHistoryListener clickListener;
    private OnDeleteHistoryListener deleteListener;
    private OnHistoryChangedListener changeListener;
    private ListView historyList;
    private String cacheKey = "SEARCH_HISTORY";
    /**
     * Set once setHistory has run; after that loadHistory returns early, so cached data never
     * replaces the supplied words.
     */
    private boolean loaded;

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.search_history_layout,this);
        historyList = findViewById(R.id.historyList);
        adapter = new HistoryAdapter();
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Checks the position against the current list size before reading it.
                if (i >= 0 && i < history.size() && clickListener != null) {
                    clickListener.clickHistory(history.get(i));
                }
            }
        });
        loadHistory();

    }
    private void notifyHistoryChanged() {
        OnHistoryChangedListener listener = changeListener;
        if (listener != null) {
            listener.onHistoryChanged(hasHistory());
        }
    }

    /**
     * Moves a repeated word to the front instead of duplicating it, and caps the list at ten by
     * dropping the oldest. With ten entries and a new word, index 9 is removed and the word is
     * inserted at 0. A word already at index 4 is removed first, leaving nine, so nothing else is
     * dropped. The whole list is written to the cache on each add.
     */
    public void addHistory (String word) {
        if (history.contains(word)) {
            history.remove(word);
        }
        if (history.size() == 10) {
            history.remove(9);
        }
        history.add(0,word);
        adapter.notifyDataSetChanged();
        ObjectFileCache.writeObjectToFile(context, cacheKey, history);
        historyList.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        notifyHistoryChanged();
    }

    /**
     * Deletes the cache entry instead of writing an empty list.
     */
    public void clearHistory() {
        history.clear();
        adapter.notifyDataSetChanged();
        ObjectFileCache.deleteIfExists(context, cacheKey);
        historyList.setVisibility(GONE);
        setVisibility(GONE);
        notifyHistoryChanged();
    }

    public boolean hasHistory() {
        return !history.isEmpty();
    }

    /**
     * Replaces the list with the given words, or empties it for null, without writing them to the
     * cache.
     */
    public void setHistory(List<String> words) {
        loaded = true;
        history.clear();
        if (words != null) {
            history.addAll(words);
        }
        adapter.notifyDataSetChanged();
        boolean hasHistory = !history.isEmpty();
        historyList.setVisibility(hasHistory ? VISIBLE : GONE);
        setVisibility(hasHistory ? VISIBLE : GONE);
        notifyHistoryChanged();
    }

    public void loadHistory() {
        if (loaded) {
            return;
        }
        List<String> list = (List<String>) ObjectFileCache.readObjectFromFile(context, cacheKey);
        history.clear();
        if (list != null && !list.isEmpty()) {
            history.addAll(list);
        }
        adapter.notifyDataSetChanged();
        boolean hasHistory = !history.isEmpty();
        historyList.setVisibility(hasHistory ? VISIBLE : GONE);
        setVisibility(hasHistory ? VISIBLE : GONE);
        notifyHistoryChanged();
    }
    /**
     * A null or empty key is ignored and the current key stays. A valid key reloads from its cache
     * unless setHistory has already run.
     */
    public void setCacheKey(String cacheKey) {
        if (cacheKey != null && !cacheKey.isEmpty()) {
            this.cacheKey = cacheKey;
            loadHistory();
        }
    }

    public interface OnClickHistoryListener {
        void clickHistory (String word);
    }

    /**
     * Receives the word whose delete button was tapped. The view does not remove the word itself;
     * updating the list, for example through setHistory, is left to the listener.
     */
    public interface OnDeleteHistoryListener {
        void onDeleteHistory(String word);
    }

    public interface OnHistoryChangedListener {
        void onHistoryChanged(boolean hasHistory);
    }

    public void setOnClickHistory(OnClickHistoryListener listener) {
        this.clickListener = listener;
    }

    /**
     * Refreshes the rows because the delete buttons and the dividers depend on whether this
     * listener is set.
     */
    public void setOnDeleteHistory(OnDeleteHistoryListener listener) {
        this.deleteListener = listener;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnHistoryChangedListener(OnHistoryChangedListener listener) {
        this.changeListener = listener;
    }

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int i) {
            return history.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Finds the views once per inflated row and keeps them in a holder stored as the row's
         * tag. The delete button appears only when a delete listener is set, and its handler
         * captures this row's word. The divider is hidden only on the last row and only when no
         * delete listener is set; with three words and no listener, only row 2 drops it.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HistoryViewHolder holder;
            if (view == null) {
                holder = new HistoryViewHolder();
                view = inflate(context, R.layout.history_item, null);
                holder.bindViews(view);
                view.setTag(holder);
            } else {
                holder = (HistoryViewHolder) view.getTag();
            }
            holder.label.setText(history.get(i));
            // The null checks allow item layouts that have no delete button or no divider.
            if (holder.deleteButton != null) {
                if (deleteListener == null) {
                    holder.deleteButton.setVisibility(GONE);
                    holder.deleteButton.setOnClickListener(null);
                } else {
                    holder.deleteButton.setVisibility(VISIBLE);
                    String word = history.get(i);
                    holder.deleteButton.setOnClickListener(v -> deleteItem(word, v));
                }
            }
            if (holder.divider != null) {
                boolean hidden = i >= history.size() - 1 && deleteListener == null;
                holder.divider.setVisibility(hidden ? GONE : VISIBLE);
            }
            return view;
        }

        private void deleteItem(String word, View view) {
            if (deleteListener != null) {
                deleteListener.onDeleteHistory(word);
            }
        }
    }

    static class HistoryViewHolder {
        TextView label;
        ImageView deleteButton;
        View divider;

        void bindViews(View view) {
            label = view.findViewById(R.id.itemLabel);
            deleteButton = view.findViewById(R.id.itemDeleteButton);
            divider = view.findViewById(R.id.itemDivider);
        }
    }
}
