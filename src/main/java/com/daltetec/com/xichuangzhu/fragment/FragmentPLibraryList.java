/*
 * Lists highlighted works from the local database in pages of 100 and opens a tapped work in the
 * poetry pager. Loading runs through LoadWorksTask, an AsyncTask that shows the loading dialog,
 * queries WorksDao off the main thread and adds the results to the shared works list behind the
 * adapter. The first page is started from outside through loadIfNotStarted. Later pages start when
 * scrolling settles with the last row visible, and loadingMore blocks overlapping loads.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.adapter.SearchResultAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentPLibraryList extends Fragment {
    private View rootView;
    private List<Object> works = new ArrayList<>();
    private SearchResultAdapter worksAdapter;
    private ListView listView;
    /**
     * Page numbers start at 1, and the query offset is (currentPage - 1) * pageSize, so page 1
     * reads from 0 and page 3 reads from 200.
     */
    private int currentPage  = 1;
    private int pageSize = 100;
    private boolean loadingMore = false;
    /**
     * Set only by startLoad, so once any load has begun, loadIfNotStarted no longer starts one.
     */
    private boolean loadStarted = false;
    private LoadingDialog loadingDialog;

    public FragmentPLibraryList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_p_library_list, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        initView();
        return rootView;
    }

    private void initView() {
        listView = rootView.findViewById(R.id.listView);
        worksAdapter = new SearchResultAdapter(getActivity(), works);
        listView.setAdapter(worksAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row on screen;
                // currentPage is incremented before the task reads it.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (loadingMore) return;
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        currentPage++;
                        new LoadWorksTask().startLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    ArrayList<String> ids = new ArrayList<>();
                    // Builds the id list for every loaded work, so the pager can move across all
                    // of them starting at the tapped position. If an entry is not a Works, the
                    // cast throws and the catch opens only the clicked item in the detail screen.
                    for (Object w : works) {
                        ids.add("" + ((Works) w).getLocalWorkId());
                    }
                    IntentRouter.openPoetryPager(getActivity(), ids, position, false, false);
                } catch (Exception e) {
                    Works w = (Works) parent.getItemAtPosition(position);
                    if (w != null) {
                        IntentRouter.openPoetryDetail(getActivity(), w, null, -1);
                    }
                }
            }
        });
    }

    /**
     * Needs initView to have run so the adapter and list exist; otherwise the call does nothing
     * and loadStarted stays false, so a later call can still start the load.
     */
    public void loadIfNotStarted() {
        if (worksAdapter != null && listView != null && !loadStarted) {
            new LoadWorksTask().startLoad();
        }
    }

    /**
     * An AsyncTask instance can execute only once, so every page load builds a new task and goes
     * through startLoad.
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List<Works>> {
        private WorksDao worksDao;

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }


        /**
         * works加载数据
         */
        @Override
        protected List<Works> doInBackground(String... strings) {
            // Runs on the background thread, using the dao that startLoad created.
            return worksDao.getHighlightedWorks((currentPage - 1) * pageSize, pageSize);

        }

        @Override
        protected void onPostExecute(final List<Works> works) {
            // A null result leaves the list untouched but still clears loadingMore and dismisses
            // the dialog, so a later idle scroll can start another load.
            if (FragmentPLibraryList.this.works != null && works != null) {
                LogUtils.e("worksize-----" + works.size());
                // Page 1 replaces the list and later pages append to it; in both cases the raw
                // rows pass through Works.presentable before they are added.
                if (currentPage == 1) {
                    FragmentPLibraryList.this.works.clear();
                    FragmentPLibraryList.this.works.addAll(Works.presentable(works));
                    worksAdapter.notifyDataSetChanged();

                } else {
                    FragmentPLibraryList.this.works.addAll(Works.presentable(works));
                }
                worksAdapter.notifyDataSetChanged();
            }
            loadingMore = false;
            loadingDialog.dismiss();
        }

        /**
         * The flags are set on the calling thread before execute, so a scroll-idle event during
         * the query sees loadingMore and does not start a second task.
         */
        public void startLoad() {
            loadStarted = true;
            loadingMore = true;
            worksDao = new WorksDao(FragmentPLibraryList.this.getActivity());
            this.execute();
        }
    }

}
