/*
 * Lets the user find a city by name, then saves it as a custom city, selects it in
 * PoetryWeatherStore and finishes with RESULT_OK. Each text change immediately replaces the list
 * with local matches from PoetryWeatherCitySearch and schedules a remote search 280 ms later; the
 * keyboard search action starts the remote search at once. searchSequence numbers queries and
 * requests, so only the reply to the latest one is applied, on the UI thread.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PoetryWeatherCitySearchActivity extends XCZBaseFragmentActivity {

    /**
     * Debounce window: another change within 280 ms cancels the pending remote search, so a burst
     * of keystrokes sends one request.
     */
    private static final long SEARCH_DELAY_MS = 280L;

    private final List<PoetryWeatherCityOption> results = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ResultAdapter adapter;

    /**
     * Incremented on every query change and every remote request start; a remote reply is applied
     * only if its id still equals this value.
     */
    private int searchSequence;

    /**
     * The single scheduled remote search, kept so the next change or onDestroy can cancel it.
     */
    private Runnable pendingSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_weather_city_search);
        // Initialized here because selectCity uses the store.
        PoetryWeatherStore.getInstance().initialize(this);

        RecyclerView recyclerView = findViewById(R.id.city_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);

        EditText input = findViewById(R.id.edt_search);
        input.setHint(R.string.weather_city_search_hint);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The trimmed text is searched remotely without waiting for the debounce.
                performSearch(input.getText().toString().trim(), true);
                return true;
            }
            return false;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as an empty query, which clears the list.
                performSearch(s == null ? "" : s.toString().trim(), false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (pendingSearch != null) {
            // Stops a delayed search from starting a request after the activity is destroyed.
            handler.removeCallbacks(pendingSearch);
        }
        super.onDestroy();
    }

    // Shows local matches at once; the remote search is debounced unless immediate
    private void performSearch(String query, boolean immediate) {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        // Invalidate any remote search still in flight for an older query
        searchSequence++;
        // An empty query clears the list and starts no remote search; the sequence bump above
        // still discards older replies.
        if (query.isEmpty()) {
            results.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        searchLocal(query);
        if (immediate) {
            startRemoteSearch(query);
            return;
        }
        // The lambda captures this query, so a delayed run searches the text as it was when typed.
        pendingSearch = () -> startRemoteSearch(query);
        handler.postDelayed(pendingSearch, SEARCH_DELAY_MS);
    }

    private void startRemoteSearch(String query) {
        if (query.isEmpty()) {
            results.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // Example: a change sets the sequence to 3, this call raises it to 4 and tags the request
        // 4; a further change raises it to 5, so the reply tagged 4 is dropped.
        final int requestId = ++searchSequence;
        PoetryWeatherCitySearch.searchCitiesRemote(query, remoteResults -> postRemoteResults(requestId, remoteResults));
    }

    private void postRemoteResults(int requestId, List<PoetryWeatherCityOption> remoteResults) {
        // The reply is handed to the UI thread before results or the adapter are touched.
        runOnUiThread(() -> applyRemoteResults(requestId, remoteResults));
    }

    private void applyRemoteResults(int requestId, List<PoetryWeatherCityOption> remoteResults) {
        if (requestId != searchSequence) {
            return;
        }
        results.clear();
        // Remote results replace the local matches entirely rather than being merged with them.
        results.addAll(remoteResults);
        adapter.notifyDataSetChanged();
    }

    private void searchLocal(String query) {
        // Local matches show at once and stay until a current remote reply overwrites them.
        List<PoetryWeatherCityOption> matches = PoetryWeatherCitySearch.searchCities(query);
        results.clear();
        results.addAll(matches);
        adapter.notifyDataSetChanged();
    }

    private void selectCity(PoetryWeatherCityOption option) {
        // RESULT_OK also makes the picker, which opened this screen with request 100, finish.
        PoetryWeatherPreferences.addCustomCity(this, option);
        PoetryWeatherStore.getInstance().selectCity(this, option);
        setResult(RESULT_OK);
        finish();
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView itemView = new TextView(parent.getContext());
            // 16dp of padding converted to pixels, e.g. 48 px at density 3.0; the cast truncates
            // fractions.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTextSize(16);
            itemView.setTextColor(getResources().getColor(R.color.text_primary));
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PoetryWeatherCityOption option = results.get(position);
            ((TextView) holder.itemView).setText(option.listTitle());
            // The listener captures this position's option and is replaced on each rebind.
            holder.itemView.setOnClickListener(v -> onResultClick(option, v));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        private void onResultClick(PoetryWeatherCityOption option, View v) {
            selectCity(option);
        }
    }
}
