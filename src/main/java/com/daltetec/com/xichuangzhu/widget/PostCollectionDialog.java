/*
 * Shows a bottom sheet that lists the current user's post collections so that one can be picked
 * and the given post added to it. The constructor inflates the sheet, attaches an adapter over the
 * dialog's postCollectionList, and fetches the collections from a cloud function. The adapter and
 * its holders read that list and selPosition from the enclosing dialog. Tapping a row stores its
 * index in selPosition and redraws the list so only that row shows a check mark. The add button
 * then sends the post id and the chosen collection's object id to a second cloud function, shows a
 * toast with the outcome and closes the sheet.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCollectionDialog extends BottomSheetDialog implements View.OnClickListener {
    private Context context;
    private RecyclerView recyclerView;
    private PostCollectionInnerAdapter postCollectionAdapter;
    private List<PostCollection> postCollectionList = new ArrayList<>();
    private String postId;
    private ImageView close;
    /**
     * -1 means no row has been picked; addTag refuses to send until a row is tapped.
     */
    private int selPosition = -1;

    public PostCollectionDialog(@NonNull Context context,String postId) {
        super(context, R.style.AlertChooser);
        this.context = context;
        this.postId = postId;
        initView();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.post_collection_dialog, null);
        setContentView(view);
        // The sheet's container is the parent of the content view, so setContentView must come
        // first; the peek height is 250 dp converted to pixels.
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        //设置头部高度
        behavior.setPeekHeight(DensityUtils.dip2px(context,250));
        close = findViewById(R.id.pd_close);
        close.setOnClickListener(v -> {
            PostCollectionDialog.this.dismiss();
        });
        findViewById(R.id.pd_add).setOnClickListener(this::onClick);
        recyclerView = findViewById(R.id.pd_recycle);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        postCollectionAdapter = new PostCollectionInnerAdapter();
        recyclerView.addItemDecoration(new DividerDecoration(context, 0, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(postCollectionAdapter);
        getAllCollection();
    }

    private void getAllCollection() {
        AVCloudApiUtils.rpcFunctionInBackground("getMyPostCollections", null,
                new FunctionCallback<List<PostCollection>>() {

                    @Override
                    public void done(List<PostCollection> postCollections, LCException e) {
                        // Results are appended to the list; a null or empty result leaves the list
                        // unchanged.
                        if (postCollections != null && postCollections.size() > 0) {
                            postCollectionList.addAll(postCollections);
                            postCollectionAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.pd_add:
                addTag();
                break;
        }
    }

    private void   addTag() {
        // Without a selection, only a prompt toast is shown and the sheet stays open.
        if(selPosition == -1){
            ToastUtils.shortShowToast("请选择专辑");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("postId", postId);
        // selPosition is a row index into postCollectionList, set by the row click in bindData.
        params.put("postCollectionId", postCollectionList.get(selPosition).getObjectId());
        AVCloudApiUtils.callFunctionInBackground("addPostToPostCollection", params,
                new FunctionCallback<Object>() {

                    @Override
                    public void done(Object object, LCException e) {
                        if (e == null) {
                            ToastUtils.shortShowToast("添加成功");
                        } else {
                            ToastUtils.shortShowToast("添加失败");
                        }
                        // The sheet closes after both success and failure, once the toast has been
                        // shown.
                        PostCollectionDialog.this.dismiss();
                    }
                });
    }

    /**
     * Inner class, so it shares postCollectionList, selPosition and the adapter field with the
     * dialog.
     */
    public class PostCollectionInnerAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.pc_inner_item, parent, false);
            return new PcHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PcHolder holder1 = (PcHolder) holder;
            holder1.bindData(position);
        }

        @Override
        public int getItemCount() {
            return postCollectionList.size();
        }


        class PcHolder extends RecyclerView.ViewHolder {

            ImageView cover;
            TextView name;
            TextView sel;
            private View itemView;

            public PcHolder(@NonNull View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.ps_cover);
                name = itemView.findViewById(R.id.ps_name);
                sel = itemView.findViewById(R.id.ps_sel);
                this.itemView = itemView;
            }

            /**
             * The check mark depends only on whether this row's index equals selPosition.
             */
            void bindData(int position) {
                PostCollection postCollection = postCollectionList.get(position);
                ImageLoadUtils.loadImage(postCollection.getCover(), cover);
                name.setText(postCollection.getName());
                if(selPosition == position) {
                    sel.setText("√");
                } else {
                    sel.setText("");
                }
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Redraws every row, so the old check mark clears and each listener is
                        // rebound with its current position.
                        selPosition = position;
                        postCollectionAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
