/*
 * Shows a paged list of the signed-in user's liked works or liked authors, picked by the "type"
 * argument, where 0 means works and any other value means authors. The refresh layout's
 * pull-to-refresh and load-more callbacks set the shared page counter and call the cloud RPC for
 * the matching kind. When a response arrives, its callback reads that counter to decide whether to
 * replace or append rows in the items list, which the adapter reads by reference. A tap opens the
 * work list or the author screen. A long press offers a delete that calls a cloud function and
 * drops the row on success.
 */
package com.daltetec.com.xichuangzhu.me;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cloud.CloudUtils;
import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.LibraryFragment;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityLauncher;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikedFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private ListView listView;
    private LikedAdapter adapter;

    /**
     * Cached so that later onCreateView calls return the same view, and initView, the listeners
     * and the first auto refresh run only once.
     */
    private View rootView = null;
    /**
     * The same list instance is handed to the adapter, so any add, clear or remove here shows up
     * after notifyDataSetChanged.
     */
    private List<LCObject> items = new ArrayList<>();
    /**
     * One-based page number of the latest request; load callbacks read it to choose between
     * replace and append.
     */
    private int page = 1;
    private int perPage = 20;
    /**
     * Set from the arguments in onCreate: 0 selects works and any other value selects authors.
     */
    private int type = 0;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Optional filter, sent only by the author query and only when non-empty.
     */
    private String dynasty;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt falls back to 0 when the key is absent, so a missing argument means the works
            // list.
            type = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_works, container, false);
            initView();
        }
        return rootView;
    }

    private void initView() {
        emptyView = rootView.findViewById(R.id.empty);
        if (type == 0) {
            emptyView.setText("你还没有收藏作品");
        } else {
            emptyView.setText("你还没有收藏作者");
        }

        refreshLayout = rootView.findViewById(R.id.swipe);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this);

        listView = rootView.findViewById(R.id.list_view_work);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Collects the ids of all loaded works in list order, so the clicked position is
                // also the index into ids.
                if (type == 0) {
                    ArrayList<String> ids = new ArrayList<>();
                    for (LCObject o : items) {
                        // Appending an empty string turns the local work id into the String the
                        // launcher expects.
                        ids.add(((Works) o).getLocalWorkId() + "");
                    }
                    try {
                        ActivityLauncher.openWorkList(getActivity(), ids, position, true, false);
                    } catch (Exception e) {
                        Works workP = (Works) adapterView.getItemAtPosition(position);
                        ActivityLauncher.openPoetryWork(getActivity(), workP, LibraryFragment.class.getSimpleName(), -1);
                    }
                } else {
                    Authors author = (Authors) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
                    // The author screen receives the clicked author object's objectId under
                    // "authorId".
                    intent.putExtra("authorId", author.getObjectId());
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog has a single "delete" entry, so the value of which is not checked.
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (type == 0) {
                                    // The position is captured when the long press happens and is
                                    // used later, when the dialog item is chosen.
                                    unlikeWork(items.get(position).getObjectId(), position);
                                } else {
                                    unlikeAuthor(items.get(position).getObjectId(), position);
                                }
                            }
                        }).show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        adapter = new LikedAdapter(items);
        listView.setAdapter(adapter);

        // Starts the first load: the refresh layout calls onRefresh, which requests page 1.
        refreshLayout.autoRefresh();
    }

    /**
     * Errors show a failure message. A result whose "succeeded" is true shows success and removes
     * the row.
     * Removal is guarded, so an index no longer in range is ignored.
     */
    private void unlikeWork(String objectId, final int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", objectId);
        CloudUtils.callFunction("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e != null) {
                    ToastUtils.showToast("删除失败");
                    return;
                }
                // A null result with no error shows no message and leaves the row in place.
                if (o != null) {
                    Map<String, Object> map = (Map<String, Object>) o;
                    Boolean succeeded = (Boolean) map.get("succeeded");
                    // A missing or null "succeeded" value is treated as failure.
                    if (!Boolean.TRUE.equals(succeeded)) {
                        ToastUtils.showToast("删除失败");
                        return;
                    }
                    ToastUtils.showToast("删除成功");
                    try {
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Sends the current user's id along with the author id, so a user must be signed in when this
     * runs.
     */
    private void unlikeAuthor(String objectId, final int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("authorId", objectId);
        CloudUtils.callFunction("unlikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e != null) {
                    ToastUtils.showToast("删除失败");
                    return;
                }
                // Unlike unlikeWork, a null result here shows the failure message.
                if (o != null) {
                    Map<String, Object> map = (Map<String, Object>) o;
                    Boolean succeeded = (Boolean) map.get("succeeded");
                    // The row is removed only when the returned "succeeded" flag is true; the
                    // index is guarded the same way as in unlikeWork.
                    if (succeeded) {
                        ToastUtils.showToast("删除成功");
                        try {
                            items.remove(position);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e2) {
                        }
                    } else {
                        ToastUtils.showToast("删除失败");
                    }
                } else {
                    ToastUtils.showToast("删除失败");
                }
            }
        });
    }

    /**
     * Draws rows from the fragment's items list and picks the row content by each object's runtime
     * type.
     */
    class LikedAdapter extends BaseAdapter {
        private List<LCObject> items;

        public LikedAdapter(List<LCObject> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the row id, so ids change when rows are removed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder;
            // Inflates a row only when no recycled view is supplied, and keeps its view lookups in
            // the view's tag for reuse.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_like_work_item, viewGroup, false);
                holder = new ItemViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            LCObject object = items.get(i);
            if (object instanceof Works) {
                Works work = (Works) object;
                holder.titleView.setText(work.getTitle());
                // An empty content clears the description; otherwise the description shows the
                // opening line, not the full content.
                if (TextUtils.isEmpty(work.getContent())) {
                    holder.descView.setText("");
                } else {
                    holder.descView.setText(work.getOpeningLine());
                }
                // For example, dynasty "Tang" and author "Li Bai" produce "[Tang] Li Bai".
                holder.authorView.setText("[" + work.getDynasty() + "] " + work.getAuthor());
            } else if (object instanceof Authors) {
                Authors author = (Authors) object;
                holder.titleView.setText(author.getName());
                if (TextUtils.isEmpty(author.getIntro())) {
                    holder.descView.setText("");
                } else {
                    holder.descView.setText(author.getIntro());
                }
                // Authors get only the bracketed dynasty plus a trailing space, because the name
                // is already in the title.
                holder.authorView.setText("[" + author.getDynasty() + "] ");
            }

            return view;
        }

        /**
         * Holds the views found once per inflated row, so getView does not search the layout again
         * on reuse.
         */
        class ItemViewHolder {
            TextView titleView;
            TextView descView;
            TextView authorView;
            ImageView deleteButton;

            public ItemViewHolder(View view) {
                this.titleView = view.findViewById(R.id.tv_title);
                this.descView = view.findViewById(R.id.tv_desc);
                this.authorView = view.findViewById(R.id.author_and_title);
                this.deleteButton = view.findViewById(R.id.del_btn);
            }
        }
    }

    /**
     * A failed first page ends the refresh as unsuccessful. A failed later page undoes the
     * increment made in onLoadMore, so the next load-more asks for the same page again. For
     * example, if page 3 fails, page goes back to 2 and the next load-more requests 3 again.
     */
    private void onLoadFailed() {
        if (this.page == 1) {
            refreshLayout.finishRefresh(false);
        } else {
            this.page -= 1;
            refreshLayout.finishLoadMore(false);
        }
        ToastUtils.showToast("加载失败");
    }

    /**
     * The page argument is sent to the server, but the callback checks the page field to decide
     * whether to replace or append.
     */
    private void loadLikedAuthors(int page, int perPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        // The dynasty filter is added only when it has been set to a non-empty value.
        if (!TextUtils.isEmpty(dynasty)) {
            params.put("dynasty", dynasty);
        }
        CloudUtils.callRpc("getLikedAuthors", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> objs, LCException e) {
                if (e != null) {
                    onLoadFailed();
                    return;
                }
                // A null list is handled the same as an empty page.
                if (objs != null && !objs.isEmpty()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Page 1 replaces the current rows, and any later page appends to them.
                    if (LikedFragment.this.page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    for (LCObject each : objs) {
                        // Each returned record holds the liked author under "author", and that
                        // object is what the list stores and the adapter draws.
                        LCObject authorObject = each.getLCObject("author");
                        items.add(authorObject);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page hides the list and shows the empty message; an empty
                    // later page tells the layout there is no more data.
                    if (LikedFragment.this.page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Same paging, replace-or-append and empty-handling rules as loadLikedAuthors, but the server
     * returns works that are added to the list as-is.
     */
    private void loadLikedWorks(int page, int perPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        // Adds "tr" only when the application's stored value equals the string "2".
        if ("2".equals(XichuangzhuApplication.getInstance().getStoredValue())) {
            params.put("tr", true);
        }
        CloudUtils.callRpc("getLikedWorks2", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> objs, LCException e) {
                if (e != null) {
                    onLoadFailed();
                    return;
                }
                if (objs != null && !objs.isEmpty()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Page 1 ends the refresh and clears old rows before the new ones are added.
                    if (LikedFragment.this.page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(objs);
                    adapter.notifyDataSetChanged();
                } else {
                    // A first page with no works switches to the empty message, while a later
                    // empty page only ends load-more with no more data.
                    if (LikedFragment.this.page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    // Pull to refresh: reload from the first page.
    @Override
    public void onRefresh(@NonNull RefreshLayout refresh) {
        // The page is reset before the request, so the callback sees 1 and clears the old rows.
        this.page = 1;
        if (type == 0) {
            loadLikedWorks(1, perPage);
        } else {
            loadLikedAuthors(1, perPage);
        }
    }

    // Load more: fetch the next page.
    @Override
    public void onLoadMore(@NonNull RefreshLayout refresh) {
        // The page is incremented before the request, so the callback sees a value above 1 and
        // appends.
        this.page += 1;
        if (type == 0) {
            loadLikedWorks(page, perPage);
        } else {
            loadLikedAuthors(page, perPage);
        }
    }

    /**
     * Redraws the current rows without fetching anything from the server.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Must be called after the view is created, because it triggers a refresh through
     * refreshLayout; the new filter affects only the author query.
     */
    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
        refreshLayout.autoRefresh();
    }
}
