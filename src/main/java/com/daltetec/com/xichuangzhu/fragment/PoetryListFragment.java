/*
 * Shows a user's poetry lists in a RecyclerView and lets the owner reorder, delete or open them,
 * or add a work to one of them. onCreate parses the user from the "user" argument and sets isMe
 * when that user matches the logged-in user. onCreateView then builds the adapter, and onResume
 * reloads the lists from the cloud into poetryLists. That one list is shared by the adapter, the
 * drag callback, deletion and saveOrder. When setWorkId has supplied a work, a click adds that
 * work to the tapped list and closes the host's panel instead of opening the list. Dragging
 * changes only the local order until saveOrder writes showOrder back.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PoetryListCardAdapter;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryListFragment extends Fragment {
    private RecyclerView recyclerView;
    private PoetryListCardAdapter adapter;
    private LCUser currentUser;
    /**
     * The adapter holds this same list, so it is changed in place with clear, addAll, add and
     * remove rather than reassigned, and each change is followed by an adapter notify.
     */
    private List<PoetryList> poetryLists = new ArrayList<>();
    /**
     * True only when the parsed user's objectId equals the logged-in user's. It is passed to the
     * adapter and the list screen, and when false the query returns only non-secret lists.
     */
    private Boolean isMe = false;
    /**
     * When non-empty, an item click adds this work to the tapped list instead of opening the list.
     */
    private String workId;
    private TextView emptyView;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Allows vertical drag and no swipe directions. Since long-press drag is off, a drag starts
     * only when the adapter calls onDragStart.
     */
    ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves the item in poetryLists before notifying. For example, dragging position 0
            // onto 2 removes the first element and inserts it at index 2, so [A,B,C] becomes
            // [B,C,A]. The new order reaches the server only through saveOrder.
            poetryLists.add(target.getAdapterPosition(), poetryLists.remove(viewHolder.getAdapterPosition()));
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Returning false means ItemTouchHelper does not call onMoved; the list and the
            // adapter have already been updated above.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) { }
    };

    /**
     * Deletes the list at position from the cloud. Only on success does it remove the list
     * locally, refresh the adapter and report the new count to MyPoetryListActivity.
     */
    private void deletePoetryList(int position) {
        PoetryList poetryList = poetryLists.get(position);
        LogUtils.e("del=="+poetryList.getName() +"=="+position);
        CloudApi.deleteObject(poetryList, new DeleteCallback() {
            @Override
            public void done(LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("删除成功");
                    poetryLists.remove(position);
                    adapter.notifyDataSetChanged();
                    if (getActivity() instanceof MyPoetryListActivity) {
                        ((MyPoetryListActivity) getActivity()).updateListsCount(poetryLists.size());
                    }
                } else {
                    ToastUtils.showMessage("删除失败");
                }
                // Checked after both branches, so a failed delete with nothing listed still shows
                // the empty view.
                if (poetryLists.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Without a parsed user, for example when no arguments were given, no view setup happens,
        // and recyclerView, emptyView and adapter stay null.
        if (currentUser == null) return;
        
        recyclerView = view.findViewById(R.id.poetry_list_rv);
        emptyView = view.findViewById(R.id.empty_tv);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter receives poetryLists itself, so later in-place changes appear after a
        // notify.
        adapter = new PoetryListCardAdapter(getActivity(), poetryLists, isMe);
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setListener(new PoetryListCardAdapter.ItemActionListener() {
            @Override
            public void onRemove(int position) {
                deletePoetryList(position);
            }

            @Override
            public void onDragStart(PoetryListCardAdapter.CardViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            @Override
            public void click(int position) {
                // With no workId the click opens the list screen, passing the tapped list
                // serialized with toString along with isMe.
                if (TextUtils.isEmpty(workId)) {
                    Intent listIntent = new Intent(getActivity(), PoetryListActivity.class);
                    listIntent.putExtra("poetryList", poetryLists.get(position).toString());
                    listIntent.putExtra("isMe", isMe);
                    startActivity(listIntent);
                } else {
                    // Starts the cloud call and then closes whichever panel the host activity
                    // shows; the call's outcome arrives later as a toast.
                    addWorkToList(poetryLists.get(position).getObjectId());
                    if (getActivity() == null) return;
                    if (getActivity() instanceof PoetryDetailAct) {
                        ((PoetryDetailAct) getActivity()).hideOverlay();
                    } else if (getActivity() instanceof PoetryVpActivity){
                        ((PoetryVpActivity) getActivity()).hideListPanel();
                    } else if (getActivity() instanceof PoetryDetSecActivity){
                        ((PoetryDetSecActivity) getActivity()).hideListPanel();
                    } else if (getActivity() instanceof PoetryVpSecActivity) {
                        ((PoetryVpSecActivity) getActivity()).hideListOverlay();
                    }

                }
            }
        });
    }

    /**
     * Calls the addWorkToList cloud function with workId and listId and reads the result as a map
     * with boolean succeeded and existed flags. If succeeded is true and existed is false, the
     * lists reload. If both are true, a duplicate is only reported. Anything else is reported as a
     * failure.
     */
    private void addWorkToList(String listId) {
        Map<String, String> params = new HashMap<>();
        params.put("workId", workId);
        params.put("listId", listId);
        CloudApi.callFunction("addWorkToList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                try {
                    if (e == null && o != null) {
                        Map<String, Object> result = (Map<String, Object>) o;
                        Boolean succeeded = (Boolean) result.get("succeeded");
                        Boolean existed = (Boolean) result.get("existed");
                        if (succeeded) {
                            if (existed) {
                                ToastUtils.showMessage("诗词已存在");
                            } else {
                                ToastUtils.showMessage("加入诗单成功");
                                loadPoetryLists();
                            }
                        } else {
                            ToastUtils.showMessage("加入诗单失败");
                        }

                    } else {
                        ToastUtils.showMessage("加入诗单失败");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries the lists owned by currentUser, highest showOrder first. Other viewers get only
     * lists whose secret field is false. An empty result clears poetryLists and shows the empty
     * view; an error keeps poetryLists and shows the empty view only when it is empty.
     */
    public void loadPoetryLists() {
        LCQuery<PoetryList> query = LCQuery.getQuery(PoetryList.class);
        query.whereEqualTo("user", currentUser);
        query.addDescendingOrder("showOrder");
        // Fetches each list's user record in the same query.
        query.include("user");
        if (!isMe) {
            query.whereEqualTo("secret", false);
        }
        CloudApi.findObjects(query, new FindCallback<PoetryList>() {
            @Override
            public void done(List<PoetryList> list, LCException e) {
                // Only a non-empty result replaces the contents, and the replacement is done in
                // place.
                if (e == null && list != null && list.size() > 0) {
                    poetryLists.clear();
                    poetryLists.addAll(list);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (e == null) {
                        poetryLists.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    emptyView.setVisibility(poetryLists.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Runs before onCreateView, so currentUser and isMe are set before initView checks them. The
     * "user" argument is a serialized LCObject string, parsed back into an LCUser.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentUser = (LCUser) LCObject.parseLCObject(getArguments().getString("user"));
            if (LCUser.getCurrentUser() != null && LCUser.getCurrentUser().getObjectId().equals(currentUser.getObjectId())) {
                isMe = true;
            }
        }
    }

    /**
     * Writes showOrder on every list so the on-screen order survives the descending reload, then
     * saves them all in one batch. For example, three lists get 2, 1 and 0 from top to bottom.
     */
    public void saveOrder() {
        // The first item gets the highest order, matching the descending query
        for (int i = 0; i < poetryLists.size(); i++) {
            PoetryList poetryList = poetryLists.get(i);
            poetryList.put("showOrder", poetryLists.size() - i - 1);
        }
        // The outcome of a successful batch save is ignored; a failure is shown to the user.
        LCObject.saveAllInBackground(poetryLists).subscribe(result -> {}, error -> {
            // The failure toast is posted to the UI thread and is skipped when the fragment has no
            // activity.
            android.app.Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> ToastUtils.showMessage("保存排序失败"));
            }
        });
    }
    public void setWorkId(String workId) {
        this.workId = workId;
    }

    /**
     * Needs initView to have run, because adapter is created there.
     */
    public void setEditMode(Boolean isEdit) {
        adapter.setSelectMode(isEdit);
    }

    /**
     * Appends locally without a server call and hides the empty view.
     */
    public void addPoetryList(PoetryList list) {
        poetryLists.add(list);
        emptyView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads on every resume, so changes made on other screens show when the user returns.
     */
    @Override
    public void onResume() {
        LogUtils.e("---res--");
        super.onResume();
        loadPoetryLists();
    }
}
