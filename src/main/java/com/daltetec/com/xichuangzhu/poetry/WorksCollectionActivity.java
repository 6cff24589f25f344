/*
 * Shows the user's liked works as a paged, filterable list backed by cloud functions. loadPage
 * sends a request, LikedWorksCallback merges the reply, and LoadCheckRunnable or the scroll
 * listener asks for further pages. requestCount and loadToken let stale page and like-date replies
 * be ignored. Creation dates of the likes are then fetched separately and shown as adapter labels.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksSearchAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CollectFiltersView;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorksCollectionActivity extends XCZBaseFragmentActivity {
    RecyclerView recyclerView;
    WorksSearchAdapter adapter;
    List<Works> works = new ArrayList<>();
    /**
     * Number of the page most recently requested; 1 means a fresh load that replaces the list.
     */
    int page = 1;
    /**
     * Sent to the server as the page size, and compared with each reply's size to decide whether
     * more pages may exist.
     */
    int perPage = 30;
    LoadingDialog loadingDialog;

    private LinearLayout expandToggle;
    private ImageView expandIcon;
    private TextView filterSummary;
    private CollectFiltersView filtersView;
    private AppBarLayout appBarLayout;
    private boolean appBarExpanded = false;
    TextView emptyView;
    private TextView footerText;
    /**
     * While true, updateFooter leaves the footer text to WorksCountLoader instead of writing the
     * local list size.
     */
    private boolean likeSyncing;

    // 筛选条件
    private String dynasty;
    private com.daltetec.com.xichuangzhu.model.Authors author;
    private String kind;

    /**
     * True from loadPage until the matching reply arrives, so the scroll listener does not fire a
     * second request meanwhile.
     */
    boolean loading = false;
    boolean hasMore = true;
    // 每次请求递增，用于丢弃过期的回调
    int requestCount = 0;
    // 每次从第一页重新加载时递增，用于丢弃过期的收藏日期结果
    int loadToken = 0;
    /**
     * Keys from workKey for rows already merged, used to drop repeats when pages overlap.
     */
    final Set<String> seenIds = new HashSet<>();

    /**
     * Asks the cloud function to remove the like, then drops the row locally instead of reloading;
     * empty ids are ignored, as are failures and null results.
     */
    private void unlikeWork(final String workId) {
        if (TextUtils.isEmpty(workId)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e != null || o == null) return;
                ToastUtils.showMessage("删除成功");
                // The flag is cleared before the count reload; the action passed in sets it back
                // to true.
                likeSyncing = false;
                WorksCountLoader.loadCountInto(WorksCollectionActivity.this, footerText, "LikeWork", () -> likeSyncing = true);
                // Rows that have only a local id never match here, so the whole list is redrawn
                // instead.
                int idx = findIndexById(workId);
                if (idx >= 0) {
                    works.remove(idx);
                    adapter.notifyItemRemoved(idx);
                    // Server offsets move back by one, so the next load re-requests the page that
                    // now holds the first unseen work. seenIds drops the repeated rows.
                    if (hasMore) page = works.size() / perPage;
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Turns the localized kind title chosen in the filter into the server code; a title matching
     * none of the five gives an empty string.
     */
    private String kindCode(String v) {
        if (getString(R.string.title_shi).equals(v)) return "shi";
        if (getString(R.string.title_ci).equals(v)) return "ci";
        if (getString(R.string.title_wen).equals(v)) return "wen";
        if (getString(R.string.title_qu).equals(v)) return "qu";
        if (getString(R.string.title_fu).equals(v)) return "fu";
        return "";
    }

    /**
     * Linear search on objectId only; returns -1 when no row matches.
     */
    int findIndexById(String workId) {
        for (int i = 0; i < works.size(); i++) {
            if (workId.equals(works.get(i).getObjectId())) return i;
        }
        return -1;
    }

    /**
     * Looks up when the current user liked each newly loaded work and attaches that date as an
     * extra adapter label. Nothing happens without a logged-in user or with an empty list.
     */
    void loadLikeDates(List<Works> loaded, int token) {
        if (loaded == null || loaded.isEmpty() || LCUser.getCurrentUser() == null) return;
        List<Integer> cloudIds = new ArrayList<>();
        List<LCObject> pointers = new ArrayList<>();
        // A work can be matched both by a pointer to its objectId and by its numeric local id, so
        // it may feed both lists.
        for (Works w : loaded) {
            if (w.getLocalWorkId() > 0) {
                cloudIds.add(w.getLocalWorkId());
            }
            if (!TextUtils.isEmpty(w.getObjectId())) {
                try {
                    pointers.add(LCObject.createWithoutData(Works.class, w.getObjectId()));
                } catch (LCException ignored) {
                }
            }
        }
        List<LCQuery<LCObject>> queries = new ArrayList<>();
        if (!pointers.isEmpty()) {
            LCQuery<LCObject> pointerQuery = new LCQuery<>("LikeWork");
            pointerQuery.whereEqualTo("user", LCUser.getCurrentUser());
            pointerQuery.whereContainedIn("work", pointers);
            queries.add(pointerQuery);
        }
        if (!cloudIds.isEmpty()) {
            LCQuery<LCObject> cloudQuery = new LCQuery<>("LikeWork");
            cloudQuery.whereEqualTo("user", LCUser.getCurrentUser());
            cloudQuery.whereContainedIn("workId", cloudIds);
            queries.add(cloudQuery);
        }
        if (queries.isEmpty()) return;

        // With both kinds of ids the two LikeWork queries are OR'd so one request covers them.
        LCQuery<LCObject> query = queries.size() == 1
                ? (LCQuery<LCObject>) queries.get(0)
                : LCQuery.<LCObject>or(queries);
        // Example: 30 pointers and 20 numeric ids give 30, doubled to 60 because two queries were
        // combined; the doubled value is capped at 1000.
        int limit = Math.max(cloudIds.size(), pointers.size());
        if (queries.size() > 1) {
            limit = Math.min(1000, Math.max(limit, 1) * 2);
        }
        query.limit(Math.max(limit, 1));
        CloudApi.findObjects(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                // token is compared with loadToken to drop the dates once the list has been
                // reloaded from page 1.
                if (token != loadToken || isFinishing() || list == null || list.isEmpty()) return;
                boolean changed = false;
                for (LCObject obj : list) {
                    Date createdAt = obj.getCreatedAt();
                    if (createdAt == null) continue;
                    String date = DateTimeUtils.formatChineseDate(createdAt);
                    LCObject workObj = obj.getLCObject("work");
                    if (workObj != null && !TextUtils.isEmpty(workObj.getObjectId())) {
                        // Labels are keyed "oid:" plus objectId and "id:" plus numeric id, so a
                        // row can pick up either key.
                        adapter.putExtraLabel("oid:" + workObj.getObjectId(), date);
                        changed = true;
                    }
                    int cloudId = obj.getInt("workId");
                    if (cloudId > 0) {
                        adapter.putExtraLabel("id:" + cloudId, date);
                        changed = true;
                    }
                }
                if (changed) adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Starts one request for the current page; the reply goes to LikedWorksCallback, tagged with
     * this request's sequence number, page and token.
     */
    void loadPage() {
        LogUtils.e("scr======load");
        if (page == 1) {
            // Bumping the token makes any like-date lookups still running for the previous list
            // drop their results.
            loadToken++;
            hasMore = true;
        }
        final int token = loadToken;
        final int requestSeq = ++requestCount;
        loading = true;
        // The dialog is shown only for a first-page load; LikedWorksCallback and LoadCheckRunnable
        // dismiss it.
        if (page == 1 && loadingDialog != null) loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) params.put("tr", true);
        if (!TextUtils.isEmpty(dynasty)) params.put("dynasty", dynasty);
        if (author != null) params.put("authorId", author.getObjectId());
        // The kind title is sent as its server code, not as the displayed text.
        if (!TextUtils.isEmpty(kind)) params.put("kind", kindCode(kind));

        CloudApi.callListFunction("getLikedWorks2", params, new LikedWorksCallback(this, requestSeq, page, token));
    }

    /**
     * The local list size is written only when it is the full total: no filter, no more pages, and
     * no count sync in progress.
     */
    void updateFooter() {
        if (likeSyncing || hasActiveFilter() || hasMore) return;
        WorksCountLoader.setCountText(footerText, works.size());
    }

    private boolean hasActiveFilter() {
        return !TextUtils.isEmpty(dynasty) || author != null || !TextUtils.isEmpty(kind);
    }

    /**
     * Prefers objectId, falling back to "id:" plus the positive local id; an empty result means
     * the work cannot be keyed and is dropped by LikedWorksCallback.
     */
    String workKey(Works work) {
        if (work == null) return "";
        if (!TextUtils.isEmpty(work.getObjectId())) return work.getObjectId();
        if (work.getLocalWorkId() > 0) return "id:" + work.getLocalWorkId();
        return "";
    }

    private void initView() {
        expandToggle = findViewById(R.id.expandToggle);
        expandIcon = findViewById(R.id.expandIcon);
        filterSummary = findViewById(R.id.filterSummary);
        filtersView = findViewById(R.id.filtersView);
        filtersView.setType(0);
        appBarLayout = findViewById(R.id.appBarLayout);
        recyclerView = findViewById(R.id.recyclerWorks);
        emptyView = findViewById(R.id.tvNoResult);
        footerText = findViewById(R.id.footerText);

        findViewById(R.id.searchLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WorksCollectionActivity.this, InnerSearchActivity.class);
                intent.putExtra("type", getResources().getString(R.string.mine_title2));
                intent.putExtra("scene", "liked");
                // Hands the current list to the search screen for the "liked" scene before
                // starting it.
                InnerSearchActivity.setPendingWorks(works);
                startActivity(intent);
            }
        });

        // 筛选：朝代/作者/题材，沿用 CollectFiltersView
        filtersView.setChangeListener(new CollectFiltersView.FilterChangeListener() {
            @Override
            public void onTypeChanged(int type) {
            }

            @Override
            public void onFilterChanged(String selectedDynasty, com.daltetec.com.xichuangzhu.model.Authors selectedAuthor,
                                        String selectedKind) {
                dynasty = selectedDynasty;
                kind = selectedKind;
                author = selectedAuthor;
                LogUtils.e("sel====" + dynasty + kind);
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(selectedDynasty)) sb.append(selectedDynasty);
                if (selectedAuthor != null) {
                    if (sb.length() > 0) sb.append(" - ");
                    sb.append(selectedAuthor.getName());
                }
                if (!TextUtils.isEmpty(selectedKind)) {
                    if (sb.length() > 0) sb.append(" - ");
                    sb.append(selectedKind);
                }
                if (sb.length() == 0) sb.append(getString(R.string.all));
                filterSummary.setText(sb);
                // Any filter change restarts from page 1, which bumps loadToken and replaces the
                // list when the reply arrives.
                page = 1;
                hasMore = true;
                loadPage();
            }
        });

        // 同步 AppBar 展开状态与箭头方向
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded and an offset equal to the whole scroll range
                // means fully collapsed; offsets in between keep the previous state and arrow
                // angle.
                if (verticalOffset == 0) {
                    appBarExpanded = true;
                    expandIcon.setRotation(180);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    appBarExpanded = false;
                    expandIcon.setRotation(0);
                }
            }
        });
        appBarLayout.setExpanded(appBarExpanded);

        expandToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBarExpanded = !appBarExpanded;
                appBarLayout.setExpanded(appBarExpanded, true);
                if (appBarExpanded) {
                    // Expanding also scrolls the list to the top so the header and the first rows
                    // are seen together.
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WorksSearchAdapter(this, works);
        adapter.setMemberMode(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_collection);
        loadingDialog = new LoadingDialog(this);
        initView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtils.e("scr==" + works.size() + "==" + page);
                // Triggers only at the bottom edge, with no request in flight and more pages
                // possible.
                if (!loading && hasMore && !recyclerView.canScrollVertically(1)) {
                    page++;
                    loadPage();
                }
            }
        });
        adapter.setListener(new WorksSearchAdapter.OnWorkLongClickListener() {
            @Override
            public void onWorkLongClick(final int position) {
                if (position < 0 || position >= works.size()) return;
                // The id is read when the dialog opens, so the row chosen is the one removed even
                // if the list changes before the user taps.
                final String workId = works.get(position).getObjectId();
                DialogBuilders.createDialogBuilder(WorksCollectionActivity.this)
                        .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which < 0) return;
                                unlikeWork(workId);
                            }
                        })
                        .show();
            }
        });

        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the server-side like count each time the screen returns, since likes may have
        // changed elsewhere.
        WorksCountLoader.loadCountInto(this, footerText, "LikeWork", () -> likeSyncing = true);
    }


    public void openAudio(View view) {
        // Plays the works currently loaded in the list, not the full set of likes.
        PlaybackLauncher.playLikedWorks(this, works);
    }
}
