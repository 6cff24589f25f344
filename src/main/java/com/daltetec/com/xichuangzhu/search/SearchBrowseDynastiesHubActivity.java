/*
 * Lists dynasties and opens that dynasty's author list when a row is tapped. onCreate reads all
 * libraries through AuthorDao on the main thread, filters them with Library.presentable, and
 * stores them in dynasties. The inner Adapter reads that list for every row. Rows are plain
 * TextViews built in code, and pull-to-refresh and load-more are disabled because the list is
 * loaded once.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 按朝代浏览 Hub：显示朝代列表，点击进入该朝代的作者列表。
 */
public class SearchBrowseDynastiesHubActivity extends XCZBaseFragmentActivity {

    /**
     * Filled once in onCreate before the adapter is attached; the adapter reads it by position.
     */
    private final List<Library> dynasties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browse_dynasties_hub);
        ((TextView) findViewById(R.id.tv_right_text)).setText(R.string.browse_author_title);
        ((TextView) findViewById(R.id.tv_centent)).setText(R.string.browse_dynasty_title);
        View toolbar = findViewById(R.id.my_tool_bar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        SmartRefreshLayout refreshLayout = findViewById(R.id.content_view);
        // Both gestures are switched off because nothing reloads the list after onCreate.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        RecyclerView recyclerView = findViewById(R.id.dynasties_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The read happens synchronously, so onCreate waits for the database query before showing
        // the list.
        List<Library> raw = new AuthorDao(this).getLibraries();
        dynasties.addAll(Library.presentable(raw));

        recyclerView.setAdapter(new Adapter());
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        @Override
        @NonNull
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            // 16dp of padding converted to pixels with the display density.
            int p = (int) (16 * getResources().getDisplayMetrics().density);
            tv.setPadding(p, p, p, p);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.Black));
            tv.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(tv);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The cleaned name is both shown in the row and sent as the dynasty extra, so the next
            // screen receives exactly what the user sees.
            String dynastyName = StringUtils.trimOrEmpty(dynasties.get(position).getName());
            holder.text.setText(dynastyName);
            holder.text.setOnClickListener(v -> {
                Intent intent = new Intent(SearchBrowseDynastiesHubActivity.this, DynastyAuthorsActivity.class);
                intent.putExtra("dynasty", dynastyName);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return dynasties.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(@NonNull View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder only ever creates TextViews.
                text = (TextView) itemView;
            }
        }
    }
}
