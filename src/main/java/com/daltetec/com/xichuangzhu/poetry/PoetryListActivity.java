/*
 * Shows one poetry list and its works in a pull-to-refresh RecyclerView. Position 0 holds the list
 * itself as a header row, and the rows after it hold works. onCreate resolves the list, either
 * from intent JSON or by fetching it by id, and then initView wires the views and starts the
 * study-plan lookup, the like check and an automatic refresh. The refresh pages rows in through
 * onRefresh/onLoadMore and loadWorks. Two lists are kept side by side and reordered or trimmed
 * together: items feeds the adapter, and works holds the server rows with the list object at index
 * 0. Owners can reorder, delete, edit, add works and toggle first lines, while other users can
 * like the list.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PoetryListAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener,
        OnRefreshListener {
    private TextView emptyView;
    private TextView titleView;
    private TextView doneButton;
    private ImageView moreButton;
    private ImageView shareButton;
    private ImageView likeButton;
    private LinearLayout editBar;
    private TextView createPlanButton;
    private LinearLayout planLayout;
    private RelativeLayout bottomBar;

    private RecyclerView recyclerView;
    private PoetryListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private SmartRefreshLayout refreshLayout;

    private LoadingDialog2 progressDialog;
    private boolean liked;

    /**
     * Adapter data, shared by reference with PoetryListAdapter: index 0 is the PoetryList header,
     * followed by the Works pulled out of each loaded row.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Server rows from getListWorks2, with the PoetryList inserted at index 0 so indexes line up
     * with items; saveShowOrder and deleteWork operate on these objects rather than on the Works.
     */
    private List<LCObject> works = new ArrayList<>();
    private PoetryList poetryList;
    private StudyPlan studyPlan;
    private String listId;
    /**
     * Taken from the "isMe" extra; it decides whether the owner-only editing tools, drag support
     * and the menu entries are set up.
     */
    private Boolean isMine;
    /**
     * Page size sent to getListWorks2; page is 1-based, reset to 1 by onRefresh and incremented by
     * onLoadMore.
     */
    private int perPage = 30;
    private int page = 1;
    /**
     * Mirrors the "list_hide_first" preference and is passed to the adapter as its hide-subtitle
     * flag.
     */
    private boolean hideFirst = false;

    /**
     * Drag-only reorder callback, attached only for owners. Long press is off, so a drag starts
     * only when the adapter's DragListener calls startDrag.
     */
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            // The header row at position 0 cannot be moved
            if (viewHolder.getAdapterPosition() == 0) {
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
            } else {
                // Vertical drag only; swipe flags are 0, so onSwiped is never reached and can stay
                // empty.
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = 0;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dropping onto the header row is refused here, so nothing is moved into position 0.
            if (target.getAdapterPosition() == 0) {
                return true;
            }
            // The same remove/insert is applied to items and works so both lists keep the same
            // order; saveShowOrder later writes that order back using works.
            items.add(target.getAdapterPosition(), items.remove(viewHolder.getAdapterPosition()));
            works.add(target.getAdapterPosition(), works.remove(viewHolder.getAdapterPosition()));
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    /**
     * showOrder of the first row on page 1, captured before the header is inserted. saveShowOrder
     * counts down from it.
     */
    private int maxShowOrder;


    /**
     * Request code 11 comes back from the "add work" search (menu position 1) carrying a
     * serialized Works, and request code 12 comes back from EditPoetryListActivity (menu position
     * 0) carrying the updated list. Results without data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && data != null) {
            Works work = (Works) com.valdafen.commonlib.api.CloudApi.parseObject(data.getStringExtra("work"));
            if (work != null) {
                addWork(work);
            }
        } else if (requestCode == 12 && data != null) {
            poetryList = (PoetryList) com.valdafen.commonlib.api.CloudApi.parseObject(data.getStringExtra("poetryList"));
            // Only the header row is rebound. The title view is not touched here.
            adapter.replaceHeader(poetryList);
        }
    }

    /**
     * Asks the "addWorkToList" cloud function to add a work to this list. On a new addition it
     * bumps the local work count and triggers a full reload from page 1.
     */
    private void addWork(Works work) {
        Map map = new HashMap();
        map.put("listId", poetryList.getObjectId());
        map.put("workId", work.getObjectId());
        com.valdafen.commonlib.api.CloudApi.callFunction("addWorkToList", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    Map result = (Map) object;
                    Boolean succeeded = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    // The reply map carries two flags: succeeded, and existed for a work already
                    // in the list. A duplicate is reported as already present and causes no
                    // reload.
                    if (succeeded) {
                        if (existed) {
                            ToastUtils.showMessage("诗词已存在");
                        } else {
                            ToastUtils.showMessage("加入诗单成功");
                            poetryList.setWorkCount(poetryList.getWorkCount() + 1);
                            // autoRefresh ends up in onRefresh, which sets page back to 1 so the
                            // new work is fetched along with the rest.
                            refreshLayout.autoRefresh();
                        }
                    } else {
                        ToastUtils.showMessage("加入诗单失败");
                    }
                } else {
                    ToastUtils.showMessage("加入诗单失败");
                }
            }
        });
    }

    /**
     * Creates a study plan from this list through the "createStudyPlanFromList" RPC, showing the
     * blocking sync dialog until the callback runs.
     */
    private void createStudyPlan() {
        progressDialog.show();
        com.valdafen.commonlib.api.CloudApi.callRpc("createStudyPlanFromList", new HashMap<String, Object>() {
            {
                put("listId", poetryList.getObjectId());
            }
        }, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, LCException e) {
                // The dialog is dismissed before anything else so it closes on both success and
                // failure.
                progressDialog.dismiss();
                if (studyPlan != null && e == null) {
                    PoetryListActivity.this.studyPlan = studyPlan;
                    showToastInfo("加入成功");
                    // Storing studyPlan before refreshBottomBar makes the bar switch from the
                    // create button to the plan entry.
                    refreshBottomBar();
                } else if (e != null) {
                    int code = e.getCode();
                    showToastInfo(com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils.getMessage(PoetryListActivity.this, e));
                    // Error code 2 is handed to IntentRouter.handlePlanError in addition to the
                    // generic error toast.
                    if (code == 2) {
                        com.daltetec.com.xichuangzhu.utils.IntentRouter.handlePlanError(PoetryListActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Renames the list by putting the new name on the local object and saving it. The title is
     * updated only after the save succeeds, but the local field already holds the new name even if
     * the save fails.
     */
    private void renameList(final String name) {
        poetryList.put("name", name);
        com.valdafen.commonlib.api.CloudApi.save(poetryList, new SaveCallback() {
            @Override
            public void done(LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("修改成功");
                    titleView.setText(name);
                } else {
                    ToastUtils.showMessage("修改失败");
                }
            }
        });
    }

    /**
     * Asks the server whether the current user has liked this list and sets the heart icon to
     * match. Logged-out users get no request.
     */
    private void checkLiked() {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        Map map = new HashMap();
        map.put("listId", poetryList.getObjectId());
        com.valdafen.commonlib.api.CloudApi.callFunction("checkLikeList", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    // The like button's click listener is attached only here, after a successful
                    // check, so the button does nothing until the like state is known.
                    likeButton.setOnClickListener(PoetryListActivity.this);
                    HashMap result = (HashMap) object;
                    liked = (Boolean) result.get("liked");
                    if (liked) {
                        likeButton.setImageResource(R.drawable.ic_like_d);
                    } else {
                        likeButton.setImageResource(R.drawable.ic_like);
                    }
                }
            }
        });
    }

    /**
     * Likes the list through "likeList". On success it sets liked and shows the filled icon,
     * tinted cream in night mode and colorSecondary otherwise.
     */
    private void likeList() {
        Map map = new HashMap();
        map.put("listId", poetryList.getObjectId());
        com.valdafen.commonlib.api.CloudApi.callFunction("likeList", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    HashMap result = (HashMap) object;
                    boolean success = (Boolean) result.get("succeeded");
                    if (success) {
                        liked = true;
                        ToastUtils.showMessage("收藏成功");
                        likeButton.setImageResource(R.drawable.ic_like_d);
                        if (NightModeUtils.isNightMode(PoetryListActivity.this)) {
                            DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.cream));
                        } else {
                            DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.colorSecondary));
                        }
                    } else {
                        ToastUtils.showMessage("收藏失败");
                        // A reply without succeeded resets the icon to the outline. Errors or a
                        // null reply leave liked and the icon unchanged.
                        likeButton.setImageResource(R.drawable.ic_like);
                        DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.colorSecondary));
                    }
                }
            }
        });
    }

    /**
     * Unlikes through "unlikeList". Any error-free reply, even a null one, clears liked and
     * restores the outline icon.
     */
    private void unlikeList() {
        Map map = new HashMap();
        map.put("listId", poetryList.getObjectId());
        com.valdafen.commonlib.api.CloudApi.callFunction("unlikeList", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    liked = false;
                    ToastUtils.showMessage("取消成功");
                    likeButton.setImageResource(R.drawable.ic_like);
                }
            }
        });
    }

    /**
     * Deletes the server row at this position in works, which is the list entry and not the Works
     * object. On success the header count is lowered by one and rebound.
     */
    private void deleteWork(int position) {
        LogUtils.e("po==" + position);
        com.valdafen.commonlib.api.CloudApi.delete(works.get(position), new DeleteCallback() {
            @Override
            public void done(LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("删除成功");
                    poetryList.setWorkCount(poetryList.getWorkCount() - 1);
                    adapter.replaceHeader(poetryList);
                }
            }
        });
    }

    /**
     * deleteWork must run first because it reads works.get(position) before the local lists
     * shrink. The UI rows are removed right away, without waiting for the delete to succeed.
     */
    private void removeItem(int position) {
        deleteWork(position);
        items.remove(position);
        works.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinding from the removed position onward refreshes the positions later rows pass to
        // the item action listener. For example, after removing row 3, the row that moves to 3
        // reports 3 rather than 4.
        adapter.notifyItemRangeChanged(position, items.size());
    }

    /**
     * Fetches one page of rows through "getListWorks2" for the current page value, adding the "tr"
     * flag when the app language setting is "2".
     */
    private void loadWorks() {
        Map map = new HashMap();
        map.put("listId", poetryList.getObjectId());
        map.put("page", page);
        map.put("perPage", perPage);
        if ("2".equals(XichuangzhuApplication.getInstance().getLanguage())) {
            map.put("tr", true);
        }
        com.valdafen.commonlib.api.CloudApi.callRpc("getListWorks2", map, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> objects, LCException e) {
                if (e == null && objects != null && objects.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Page 1 replaces everything: works becomes the returned list, items is
                    // cleared, and the header object is put back at index 0 in both lists.
                    if (page == 1) {
                        works = objects;
                        items.clear();
                        // Read before the header is inserted, so index 0 here is the first real
                        // row.
                        maxShowOrder = objects.get(0).getInt("showOrder");
                        items.add(0, poetryList);
                        works.add(0, poetryList);
                        refreshLayout.finishRefresh();
                    } else {
                        works.addAll(objects);
                        refreshLayout.finishLoadMore();
                    }
                    // Only rows whose "work" field is set add an entry to items.
                    for (LCObject lcObject : objects) {
                        if (lcObject.get("work") != null) {
                            items.add((Works) lcObject.get("work"));
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or failed first page swaps the list for the empty view. An empty or
                    // failed later page marks the end of data, which stops further load-more.
                    if (page == 1) {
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
     * Looks up an existing study plan for this list. The bottom bar is refreshed in every case, so
     * it shows the create button whenever no plan is found, the call fails or the user is logged
     * out.
     */
    private void loadStudyPlan() {
        if (!CommonUtils2.isLoggedIn()) {
            refreshBottomBar();
            return;
        }
        com.valdafen.commonlib.api.CloudApi.callRpc("getStudyPlanByList", new HashMap<String, Object>() {
            {
                put("listId", poetryList.getObjectId());
            }
        }, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, LCException e) {
                if (e == null && studyPlan != null) {
                    PoetryListActivity.this.studyPlan = studyPlan;
                }
                refreshBottomBar();
            }
        });
    }

    /**
     * Used when only an id was passed in: fetches the list and builds the screen once it arrives.
     * On failure initView never runs, so no views are wired.
     */
    private void loadPoetryList() {
        Map map = new HashMap();
        map.put("listId", listId);
        com.valdafen.commonlib.api.CloudApi.callRpc("getListById", map, new FunctionCallback<PoetryList>() {
            @Override
            public void done(PoetryList list, LCException e) {
                if (e == null && list != null) {
                    poetryList = list;
                    initView();
                }
            }
        });
    }

    /**
     * Shows the bottom bar and exactly one of its two children: the create-plan button while
     * studyPlan is null, otherwise the plan entry.
     */
    private void refreshBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        if (studyPlan == null) {
            createPlanButton.setVisibility(View.VISIBLE);
            planLayout.setVisibility(View.GONE);
        } else {
            createPlanButton.setVisibility(View.GONE);
            planLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the current drag order back by assigning descending showOrder values. For example,
     * with maxShowOrder 50 and four entries in works (header plus three rows), the rows get 49, 48
     * and 47.
     */
    private void saveShowOrder() {
        // Rows after the header get descending order values counted down from the first loaded row
        for (int i = 1; i < works.size(); i++) {
            works.get(i).put("showOrder", (maxShowOrder - i));
        }
        // Saves all entries in one background batch, including the header object at index 0. The
        // result and errors are both discarded.
        LCObject.saveAllInBackground(works).subscribe(array -> {}, e -> {});
    }

    /**
     * Takes a View to match a click-handler signature and ignores it.
     */
    public void openAudio(View view) {
        openPoster();
    }

    /**
     * Playback of the whole list requires login and a membership. Non-members are sent to the
     * member page instead.
     */
    private void openPoster() {
        if (!CommonUtils2.checkLogin(this)) {
            return;
        }
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            com.daltetec.com.xichuangzhu.utils.IntentRouter.openMemberPage(this, true, 1);
        } else {
            PlaybackLauncher.playPoetryList(this, poetryList, items);
        }
    }

    /**
     * Wires every view. It runs only once poetryList is known, because several listeners and the
     * start-up calls at the end read its id.
     */
    private void initView() {
        emptyView = findViewById(R.id.empty_view);
        titleView = findViewById(R.id.title);
        titleView.setText("");
        doneButton = findViewById(R.id.done_button);
        moreButton = findViewById(R.id.more_button);
        shareButton = findViewById(R.id.share_button);
        moreButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
        editBar = findViewById(R.id.edit_bar);

        createPlanButton = findViewById(R.id.create_plan_button);
        planLayout = findViewById(R.id.plan_layout);
        bottomBar = findViewById(R.id.bottom_bar);
        createPlanButton.setOnClickListener(this);
        planLayout.setOnClickListener(this);

        likeButton = findViewById(R.id.like_button);
        // Non-owners also get the like button, and the share button shows in both cases.
        if (!isMine) {
            likeButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }


        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PoetryListAdapter(this, items, isMine);
        adapter.setHideSubTitle(hideFirst);
        recyclerView.setAdapter(adapter);
        // Owner-only setup: drag reordering, per-row delete actions, and a right margin on share
        // since the more button stays visible. Non-owners lose the more button and the margin is
        // cleared.
        if (isMine) {
            itemTouchHelper = new ItemTouchHelper(touchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            adapter.setDragListener(new PoetryListAdapter.DragListener() {
                @Override
                public void onDragStart(PoetryListAdapter.WorkViewHolder viewHolder) {
                    itemTouchHelper.startDrag(viewHolder);
                }
            });
            adapter.setItemActionListener(new PoetryListAdapter.ItemActionListener() {
                @Override
                public void onItemAction(final int position, boolean delete) {
                    // The delete flag chooses between confirming through a one-item dialog and
                    // removing at once.
                    if (delete) {
                        DialogBuilders.createDialogBuilder(PoetryListActivity.this).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeItem(position);
                            }
                        }).show();
                    } else {
                        removeItem(position);
                    }
                }
            });

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            params.rightMargin = DensityUtils.dpToPx(this, 10.0F);
            shareButton.setLayoutParams(params);
        } else {
            moreButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            params.rightMargin = 0;
            shareButton.setLayoutParams(params);
        }

        loadStudyPlan();
        checkLiked();
        // autoRefresh fires onRefresh, which loads page 1 of the works.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_list);

        // The list may arrive as serialized JSON in "poetryList". isMine defaults to false when
        // "isMe" is missing.
        poetryList = (PoetryList) LCObject.parseLCObject(getIntent().getStringExtra("poetryList"));
        isMine = getIntent().getBooleanExtra("isMe", false);


        // listId precedence: the "listId" extra, then the passed list's own id, then a non-empty
        // "id" intent parameter, which wins over both.
        listId = getIntent().getStringExtra("listId");
        if (poetryList != null) {
            listId = poetryList.getObjectId();
        }
        progressDialog = new LoadingDialog2(this, "正在同步...");
        progressDialog.setCancelable(false);
        // The stored hide-first-line choice is read before initView so the adapter starts with it.
        hideFirst = AppPrefs.getBoolean2(this, "list_hide_first");
        String id = AppUtils.getIntentParam(getIntent(), "id");
        if (!TextUtils.isEmpty(id)) {
            listId = id;
        }
        if (poetryList == null) {
            loadPoetryList();
        } else {
            initView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while reorder mode is active (done button visible) leaves edit mode and saves the
        // order instead of closing. Back is always consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (doneButton != null && doneButton.getVisibility() == View.VISIBLE) {
                doneButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                adapter.setEditMode(false);
                refreshLayout.setEnabled(true);
                saveShowOrder();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_plan_button:
                // checkLogin gates plan creation, so logged-out users never reach the RPC.
                if (com.daltetec.com.xichuangzhu.utils.CommonUtils2.checkLogin(this)) {
                    createStudyPlan();
                }
                break;
            case R.id.plan_layout:
                // The plan entry opens details only once a plan is loaded, passing it as
                // serialized JSON.
                if (studyPlan != null) {
                    startActivity(new Intent(this, PlanDetailActivity.class)
                            .putExtra("studyPlan", studyPlan.toString()));
                }
                break;
            case R.id.search_button:
                Intent intent = new Intent(this, InnerSearchActivity.class);
                String type = getResources().getString(R.string.search_type_list);
                intent.putExtra("type", type);
                intent.putExtra("listId", listId);
                // Works already in the list are handed to the search screen: the full objects
                // through a static setter, and the positive local ids as the "workIds" extra.
                ArrayList<Works> pendingWorks = new ArrayList<>();
                ArrayList<Integer> existingWorkIds = new ArrayList<>();
                for (Object value : items) {
                    if (value instanceof Works) {
                        Works work = (Works) value;
                        pendingWorks.add(work);
                        int localId = work.getLocalWorkId();
                        if (localId > 0) {
                            existingWorkIds.add(localId);
                        }
                    }
                }
                InnerSearchActivity.setPendingWorks(pendingWorks);
                intent.putIntegerArrayListExtra("workIds", existingWorkIds);
                startActivity(intent);
                break;
            case R.id.done_button:
                // Logged-out users are sent to login and stay in edit mode, with the order left
                // unsaved.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                doneButton.setVisibility(View.GONE);
                // Unlike the back-key path, this shows the edit bar again and leaves the more
                // button as it is.
                editBar.setVisibility(View.VISIBLE);
                adapter.setEditMode(false);
                refreshLayout.setEnabled(true);
                saveShowOrder();
                break;
            case R.id.more_button:
                final List<String> actions = new ArrayList<>();
                // Menu positions map by index to the switch below, so the order of these entries
                // has to match its cases. Non-owners get only one entry, at position 0.
                if (isMine) {
                    actions.add("编辑诗单");
                    actions.add("添加作品");
                    actions.add("管理排序");
                    actions.add(hideFirst ? "显示首句" : "隐藏首句");
                    actions.add("删除诗单");
                } else {
                    actions.add("收藏");
                }
                final com.daltetec.com.xichuangzhu.widget.PickerBottomSheet.Builder builder = new com.daltetec.com.xichuangzhu.widget.PickerBottomSheet.Builder(this);
                builder.showItems(actions, new AdapterView.OnItemClickListener() {
                    @Override
                    @RequiresApi(api = 17)
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Position 0 only acts for owners, so the single non-owner entry
                                // does nothing here.
                                if (isMine) {
                                    startActivityForResult(new Intent(PoetryListActivity.this, EditPoetryListActivity.class)
                                                    .putExtra("poetryList", poetryList.toString()),
                                            12);
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(PoetryListActivity.this, SearchActivity.class);
                                intent.putExtra("type", "writework");
                                startActivityForResult(intent, 11);
                                break;
                            // Enters reorder mode: shows the done button, hides the edit bar and
                            // disables pull-to-refresh so dragging is not read as a refresh.
                            case 2:
                                doneButton.setVisibility(View.VISIBLE);
                                editBar.setVisibility(View.GONE);
                                adapter.setEditMode(true);
                                refreshLayout.setEnabled(false);
                                break;
                            case 3:
                                // Flips the flag, rebinds every row, and persists the new value
                                // under the same preference key that onCreate reads.
                                hideFirst = !hideFirst;
                                adapter.setHideSubTitle(hideFirst);
                                adapter.notifyDataSetChanged();
                                AppPrefs.putBoolean(PoetryListActivity.this, "list_hide_first", hideFirst);
                                break;
                            case 4:
                                // Deletes the list itself. The screen closes only after the server
                                // confirms.
                                CloudApi.delete(poetryList, new DeleteCallback() {
                                    @Override
                                    public void done(LCException e) {
                                        if (e == null) {
                                            ToastUtils.showMessage("删除成功");
                                            PoetryListActivity.this.finish();
                                        } else {
                                            ToastUtils.showMessage("删除失败");
                                        }
                                    }
                                });
                                break;
                        }
                        // The sheet is dismissed after any choice, including the delete, whose
                        // request is still running.
                        builder.dismiss();
                    }
                });
                break;
            case R.id.like_button:
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Chooses between unlike and like from the last known liked state.
                if (liked) {
                    unlikeList();
                } else {
                    likeList();
                }
                break;
            case R.id.share_button:
                // These share fields belong to the base activity; showSharePopupWindow reads them,
                // so they must be set first.
                targetUrl = "http://share.poems.example/list/" + poetryList.getObjectId();
                userImg = poetryList.getCoverimg();
                shType = 1;
                title = poetryList.getName() + "·诗单·墨香阁";
                content = "品味中国诗词之美";
                showSharePopupWindow();
                break;
        }
    }

    /**
     * Pull-to-refresh restarts from page 1, and loadWorks then replaces both lists.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadWorks();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        loadWorks();
    }
}
