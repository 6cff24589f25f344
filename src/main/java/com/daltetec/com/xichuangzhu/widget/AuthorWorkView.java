/*
 * Shows an author's works as a vertical list, filled from a cloud function when the network is up
 * and from the local database otherwise. The constructor loads nothing, so the caller starts
 * loading through filterByKind. Online requests are paged by page and perPage and filtered by
 * kind. The scroll listener asks for the next page through loadData, while filterByKind resets to
 * page 1. The works list is shared by the adapter, the view holders and both loaders, and each
 * load ends with notifyDataSetChanged. The loading flag keeps scrolling from starting a second
 * request while one is pending.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NetworkUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作者作品列表展示
 */
public class AuthorWorkView extends RecyclerView {
    /**
     * Backing list for the adapter, cleared and refilled in place so the adapter and getWorksList
     * callers keep the same instance.
     */
    private List<Works> works = new ArrayList<>();
    private WorkAdapter adapter;
    private AuthorDao worksDao;
    private LoadingDialog loadingDialog;
    private Context context;
    private String authorId;

    /**
     * Page size sent to the cloud function and used to tell whether a full page came back.
     */
    private int perPage = 20;
    private int page = 1;
    /**
     * Cloud kind code sent with each request, one of "shi", "ci", "wen", "qu", "fu" or "all" as
     * set by filterByKind.
     */
    private String kind = "all";
    /**
     * Set while a load is pending so the scroll listener does not request another page.
     */
    private boolean loading = false;


    public AuthorWorkView(@NonNull Context context, String authorId) {
        super(context);
        this.context = context;
        this.authorId = authorId;
        worksDao = new AuthorDao(context);
        loadingDialog = new LoadingDialog(context);
        adapter = new WorkAdapter();
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                int position = manager.findLastVisibleItemPosition();
                int size = recyclerView.getLayoutManager().getItemCount();
                // A next page is requested only at the last row, with nothing pending and the list
                // holding at least page × perPage items. With page 1 and 20 works, 20 ≥ 20 asks
                // for page 2, but 15 works means the last page was short and nothing more is
                // fetched.
                if (position == size - 1 && !loading &&
                        works.size() >= page * perPage) {
                    page = page + 1;
                    loadData();
                }
            }
        });
    }

    /**
     * Loads from the local database without paging, replacing the whole list. "全" loads every work
     * of the author, and any other name is passed to the kind query as it stands.
     */
    private void loadLocalWorks(final String kindName){
        loading = true;
        loadingDialog.show();
        new AsyncTask<Object, Integer, List<Works>>() {

            @Override
            protected List<Works> doInBackground(Object... objects) {
                if ("全".equals(kindName)) {
                    return worksDao.getWorksByAuthorRemoteId(authorId);
                }
                return worksDao.getWorksByAuthorAndKind(authorId, kindName);
            }

            @Override
            protected void onPostExecute(List<Works> list) {
                loading = false;
                loadingDialog.dismiss();
                // A null result leaves the current list and adapter untouched.
                if (list == null) {
                    return;
                }
                LogUtils.e("size==" + list.size());
                works.clear();
                works.addAll(Works.presentable(list));
                adapter.notifyDataSetChanged();

            }
        }.execute();
    }

    private void loadCloudWorks(final String kind) {
        loading = true;
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", perPage);
        map.put("authorId", authorId);
        map.put("kind", kind);
        // Adds the "tr" flag only when the app's text mode is "2".
        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            map.put("tr", true);
        }
        // Captures the page at send time so the callback can tell whether the response still
        // matches the current page.
        final int requestPage = page;
        CloudApi.callFunction("getWorksByAuthor2", map, new FunctionCallback<List<Works>>() {

            @Override
            public void done(List<Works> list, LCException e) {
                // A response for a page or kind that is no longer current is ignored.
                if (requestPage != page || !kind.equals(AuthorWorkView.this.kind)) {
                    return;
                }
                loadingDialog.dismiss();
                if (list != null) {
                    // Page 1 replaces the list, which is how filterByKind's reset clears the
                    // previous kind, and later pages append.
                    if (page == 1) {
                        works.clear();
                    }
                    works.addAll(Works.presentable(list));
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    // The page goes back so scrolling can request it again.
                    page = page - 1;
                }
                loading = false;
            }
        });
    }

    /**
     * 加载分页分类数据
     */
    private void loadData() {
        // Online loads always use the current kind and page.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadCloudWorks(kind);
            return;
        } else if(page > 1){
            //分页只考虑联网
            return;
        }
        // The offline first page ignores kind and loads all local works.
        loadLocalWorks("全");
    }

    public List<Works> getWorksList() {
        return works;
    }

    /**
     * Online, the display name maps to a cloud kind code and any unrecognized name, "全" included,
     * becomes "all". Offline, the raw name goes to the local query instead.
     */
    public void filterByKind(String kindName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Resetting to page 1 makes the response replace the list instead of appending.
            page = 1;
            if ("诗".equals(kindName)) {
                kind = "shi";
            } else if ("词".equals(kindName)) {
                kind = "ci";
            } else if ("文".equals(kindName)) {
                kind = "wen";
            } else if ("曲".equals(kindName)) {
                kind = "qu";
            } else if ("赋".equals(kindName)) {
                kind = "fu";
            } else {
                kind = "all";
            }
            loadCloudWorks(kind);
        } else {
            loadLocalWorks(kindName);
        }
    }


    private class  WorkAdapter extends Adapter{

        @Override
        public int getItemCount() {
            return works.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater =  LayoutInflater.from(context);
            return new WorkViewHolder(layoutInflater.inflate(R.layout.item_author_work, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
           WorkViewHolder workViewHolder =  (WorkViewHolder)viewHolder;
           workViewHolder.bind(i);
        }
    }

    private class WorkViewHolder extends ViewHolder {
        private TextView titleView, contentView;
        WorkViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the pager on every loaded work in list order, starting at the tapped
                    // row, using the local work ids as strings.
                    int pos = getAdapterPosition();
                    ArrayList<String> ids = new ArrayList<>();
                    for (Works work : works) {
                        ids.add(""+ work.getLocalWorkId());
                    }
                    IntentRouter.openPoetryPager(context, ids, pos, false, true);
                }
            });
        }

        void bind(final int position) {
            Works work = works.get(position);
            if(work == null || !work.hasDisplayableText()) {
                //无文本不显示
                return;
            }
            titleView.setText(StringUtils.trimOrEmpty(work.getTitle()));
            String content = StringUtils.trimOrEmpty(work.getContent());
            if(content.isEmpty()) {
                contentView.setText("");
                return;
            }
            // Adding 1 makes 0 mean "not found" and otherwise gives the index just past the mark,
            // so the mark is kept. For "云起。雨落。", indexOf gives 2, so the excerpt is "云起。".
            int position1 = content.indexOf("。") + 1;
            int position2 = content.indexOf("？") + 1;
            // A "？" ends the excerpt when it comes before a "。" or there is no "。". For example,
            // "何处？在此。" shows "何处？".
            if (position2 != 0 && (position1 == 0 || position2 < position1)) {
                position1 = position2;
            }
            // With neither mark the whole content is shown.
            if (position1 <= 0) {
                position1 = content.length();
            }
            // Math.min keeps the end index within the content length.
            contentView.setText(content.substring(0, Math.min(position1, content.length())));
        }
    }
}
