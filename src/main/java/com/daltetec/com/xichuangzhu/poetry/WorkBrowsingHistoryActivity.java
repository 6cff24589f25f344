/*
 * Lists works whose ids come from WorkCollectionHelper.getCollectedWorkIds, each looked up in the
 * local WorksDao. Null ids and ids with no stored work are dropped, so the list can be shorter
 * than the id list. With nothing left, the empty view replaces the list. Otherwise HistoryAdapter
 * shows each title with a dynasty and author line, and a tap opens the poetry pager over every
 * shown work, starting at the tapped one.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkCollectionHelper;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.ArrayList;
import java.util.List;

public class WorkBrowsingHistoryActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browsing_history_activity);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.browsing_history);
        TextView emptyView = findViewById(R.id.empty_view);
        ListView listView = findViewById(R.id.collection_list_view);
        List<Integer> ids = WorkCollectionHelper.getCollectedWorkIds(this);
        WorksDao worksDao = new WorksDao(this);
        List<Works> works = new ArrayList<>();
        for (Integer id : ids) {
            if (id == null) {
                continue;
            }
            // The id is looked up as a decimal string; a null result is skipped below, so a
            // missing work leaves no gap in the list.
            Works item = worksDao.findWorkById(String.valueOf(id));
            if (item != null) {
                works.add(item);
            }
        }
        if (works.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setAdapter(new HistoryAdapter(works));
            // Positions here index works, not ids, so they match the pager list built from the
            // same works in the same order.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> poetryIds = new ArrayList();
                for (Works item : works) {
                    // The pager gets each work's local id from the loaded record, not the raw id
                    // read above.
                    poetryIds.add(String.valueOf(item.getLocalWorkId()));
                }
                IntentRouter.openPoetryPager(WorkBrowsingHistoryActivity.this, poetryIds, position, false, false);
            });
        }
    }

    private class HistoryAdapter extends BaseAdapter {
        private final List<Works> works;

        HistoryAdapter(List<Works> items) {
            works = items;
        }

        @Override
        public int getCount() {
            return works.size();
        }

        @Override
        public Object getItem(int position) {
            return works.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder viewHolder;
            // A recycled row keeps its holder in the view tag, so the lookups and the hiding of
            // unused views run only once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(WorkBrowsingHistoryActivity.this).inflate(R.layout.collection_item_layout, parent, false);
                viewHolder = new HistoryViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HistoryViewHolder) convertView.getTag();
            }
            Works work = works.get(position);
            viewHolder.titleView.setText(work.getTitle());
            String dynasty = work.getDynasty() == null ? "" : work.getDynasty();
            String author = work.getAuthor() == null ? "" : work.getAuthor();
            // Null parts count as empty. For dynasty 唐 and author 李白 the line reads "唐 · 李白"; with
            // no dynasty it is just 李白, with no author just 唐, and with neither it is empty.
            viewHolder.authorView.setText(dynasty.isEmpty() ? author : author.isEmpty() ? dynasty : dynasty + " · " + author);
            return convertView;
        }

        class HistoryViewHolder {
            final TextView titleView;
            final TextView authorView;

            HistoryViewHolder(View view) {
                titleView = view.findViewById(R.id.title_view);
                authorView = view.findViewById(R.id.author_view);
                // The shared item layout also has count and trending views, which this list does
                // not use.
                view.findViewById(R.id.count_view).setVisibility(View.GONE);
                view.findViewById(R.id.trending_hot_view).setVisibility(View.GONE);
            }
        }
    }
}
