/*
 * Shows the poetry lists the logged-in user has liked. It keeps two index-aligned lists:
 * likedObjects holds the like records from the server, and lists holds the PoetryList each record
 * points to, which the adapter displays. onResume calls loadLikedLists to rebuild both lists,
 * drags and unlikes change both at the same index, and saveOrder writes showOrder onto the like
 * records rather than onto the lists. The "showEmpty" argument decides whether the empty view may
 * appear. Counts go to MyPoetryListActivity or CollectReviewActivity when either one is the host.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PoetryListCardAdapter;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.CollectReviewActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PoetryListOtherFragment extends Fragment {
    private RecyclerView recyclerView;
    private PoetryListCardAdapter adapter;
    /**
     * Like records, each matching the entry of lists at the same index; saveOrder writes its order
     * to these.
     */
    private List<LCObject> likedObjects = new ArrayList<>();
    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place.
     */
    private List<PoetryList> lists = new ArrayList<>();
    private TextView emptyView;
    /**
     * Set from the "showEmpty" argument; when false, the code here never makes the empty view
     * visible.
     */
    private boolean showEmpty = false;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Vertical drag only. Since long-press drag is disabled, a drag starts through onDragStart.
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
            lists.add(target.getAdapterPosition(), lists.remove(viewHolder.getAdapterPosition()));
            // Applies the same move to likedObjects, so saveOrder later writes showOrder on the
            // record that matches each displayed list.
            likedObjects.add(target.getAdapterPosition(), likedObjects.remove(viewHolder.getAdapterPosition()));
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) { }
    };

    /**
     * Calls the unlikeList cloud function for the list at position. When the result's succeeded
     * flag is true, it removes that index from both lists and updates the counts. An error or a
     * null result shows nothing.
     */
    private void unlikeList(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("listId", lists.get(position).getObjectId());
        CloudApi.callFunction("unlikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    // The result is cast to a HashMap that carries a boolean succeeded flag.
                    HashMap<String, Object> result = (HashMap<String, Object>) o;
                    Boolean succeeded = (Boolean) result.get("succeeded");
                    if (succeeded) {
                        ToastUtils.showMessage("删除成功");
                        lists.remove(position);
                        likedObjects.remove(position);
                        adapter.notifyDataSetChanged();
                        // The empty view appears only when showEmpty is set, and only if the view
                        // exists.
                        if (lists.isEmpty() && showEmpty) {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (getActivity() instanceof MyPoetryListActivity) {
                            ((MyPoetryListActivity) getActivity()).showPoetryCount(likedObjects.size());
                        }
                        updateCollectCount();
                    } else {
                        ToastUtils.showMessage("删除失败");
                    }
                }
            }
        });
    }

    /**
     * Reports lists.size(). After loadLikedLists drops records without a PoetryList, this equals
     * likedObjects.size().
     */
    private void updateCollectCount() {
        if (getActivity() instanceof CollectReviewActivity) {
            ((CollectReviewActivity) getActivity()).updateCount(lists.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_list_other, container, false);
        // Read before initView, so showEmpty is set before any load result can arrive.
        if (getArguments() != null) {
            showEmpty = getArguments().getBoolean("showEmpty");
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        emptyView = view.findViewById(R.id.empty_tv);
        recyclerView = view.findViewById(R.id.poetry_list_other_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Built with isMe false and compact mode on, unlike the owner's list screen.
        adapter = new PoetryListCardAdapter(getActivity(), lists, false);
        adapter.setCompactMode(true);
        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setListener(new PoetryListCardAdapter.ItemActionListener() {
            @Override
            public void onRemove(int position) {
                unlikeList(position);
            }

            @Override
            public void onDragStart(PoetryListCardAdapter.CardViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            @Override
            public void click(int position) {
                Intent listIntent = new Intent(getActivity(), PoetryListActivity.class);
                // A liked list is always opened with isMe false.
                listIntent.putExtra("poetryList", lists.get(position).toString());
                listIntent.putExtra("isMe", false);
                startActivity(listIntent);
            }
        });
    }

    /**
     * Replaces likedObjects with the server's records and rebuilds lists from each record's
     * "list". Records whose list is not a PoetryList are dropped from likedObjects as well, so the
     * two stay index-aligned.
     */
    public void loadLikedLists() {
        CloudApi.callRpc("getLikedLists", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    // Copies the result into a new ArrayList, so entries can be removed from this
                    // copy by the iterator below.
                    likedObjects = new ArrayList<>((List<LCObject>) o);
                    lists.clear();
                    if (!likedObjects.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        // Stops here if the fragment is no longer attached to an activity.
                        if (getActivity() == null) return;
                        if (getActivity() instanceof MyPoetryListActivity) {
                            ((MyPoetryListActivity) getActivity()).showPoetryCount(likedObjects.size());
                        }
                        for (Iterator<LCObject> it = likedObjects.iterator(); it.hasNext(); ) {
                            LCObject lcObject = it.next();
                            LCObject poetryList = lcObject.getLCObject("list");
                            if (poetryList instanceof PoetryList) {
                                lists.add((PoetryList) poetryList);
                            } else {
                                // Removing through the iterator keeps likedObjects aligned with
                                // lists. For example, records [r1, r2, r3] where r2's list is not
                                // a PoetryList leave lists as [L1, L3] and likedObjects as [r1,
                                // r3].
                                it.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        updateCollectCount();

                    } else {
                        if (showEmpty) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        updateCollectCount();
                    }
                } else {
                    // On an error the current contents stay; the empty view appears only if
                    // nothing is listed and showEmpty is set.
                    if (showEmpty && lists.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Numbers the like records from likedObjects.size() - 1 down to 0, so four records get 3, 2, 1
     * and 0, then saves them in one batch. A failure is shown as a toast on the UI thread when an
     * activity is present.
     */
    public void saveOrder() {
        // The first item gets the highest order
        for (int i = 0; i < likedObjects.size(); i++) {
            LCObject likedList = likedObjects.get(i);
            likedList.put("showOrder", likedObjects.size() - i - 1);
        }
        LCObject.saveAllInBackground(likedObjects).subscribe(result -> {}, error -> {
            android.app.Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> ToastUtils.showMessage("保存排序失败"));
            }
        });
    }
    /**
     * Needs initView to have run, because adapter is created there.
     */
    public void setEditMode(Boolean isEdit) {
        adapter.setSelectMode(isEdit);
    }

    /**
     * Reloads the liked lists every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLikedLists();
    }
}
