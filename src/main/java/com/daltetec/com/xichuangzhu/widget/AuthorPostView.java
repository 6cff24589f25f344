/*
 * Lists an author's posts in a RecyclerView, 15 to a page, fetched from a cloud function. Nothing
 * is fetched until setPostType is called. setPostType chooses between selected posts (type 0) and
 * all posts and restarts at page 1. Scrolling to the last item loads the next page through the
 * same call. Page 1 results replace the list and later pages append to it. Tapping a work opens a
 * detail activity chosen by the TRANS_LAYOUT preference.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.LikePostAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostViewHolder2;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorPostView extends RecyclerView implements PostViewHolder2.OnWorksClickListener {
    /**
     * The adapter is given this same list, so filling it and then calling notifyDataSetChanged is
     * how new posts reach the screen.
     */
    private List<Object> posts = new ArrayList<>();
    private Context context;
    private LikePostAdapter adapter ;
    private int postType;
    private String authorId ;
    /**
     * One-based page number sent to the cloud function.
     */
    private int page = 1 ;
    private final int perPage = 15;
    private boolean loading = false;

    public AuthorPostView(@NonNull Context context, String authorId) {
        super(context);
        this.context = context;
        this.authorId = authorId;
        adapter = new LikePostAdapter(context,posts,true,true,true,true);
        setLayoutManager(new LinearLayoutManager(context));
        // Stops RecyclerView from trying to keep focus on a child across layouts when the data
        // changes.
        setPreserveFocusAfterLayout(false);
        setAdapter(adapter);
        // Work taps inside posts come back to onWorksSelected.
        adapter.setPostListener(this);
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Last item at least partly on screen. The check below fires only when that item
                // is the final one in the adapter.
                int lastItemPosition = ((LinearLayoutManager) AuthorPostView.this.getLayoutManager()).findLastVisibleItemPosition();
                // The loading flag stops a second request from starting while one is in flight.
                // page is advanced before the request is sent, and put back if nothing arrives.
                if (lastItemPosition == recyclerView.getLayoutManager().getItemCount() - 1 && !loading) {
                    page++;
                    getPosts();
                }
            }
        });
    }


    /**
     * Posts already shown stay until a non-empty page 1 arrives for the new type.
     */
    public void setPostType(int postType) {
        this.postType = postType;
        page = 1;
        getPosts();
    }

    private void getPosts() {
        Map<String,Object> params = new HashMap<>();
        loading = true;
        // postType 0 selects the selected-posts function; any other value selects the full list.
        String functionName = postType==0?"getSelectedPostsByAuthor2":"getPostsByAuthor2";
        params.put("authorId",authorId);
        params.put("page",page);
        params.put("perPage",perPage);
        // Sent as true only when the app's text mode is the string "2".
        params.put("tr",XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        CloudApi.callFunction(functionName, params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> list, LCException e) {
                // An empty, null or failed response changes nothing, including on page 1: a later
                // page steps back, so the next scroll to the end asks for it again.
                if(list!=null && !list.isEmpty()){
                    // Clearing only when data arrives keeps the old list visible if a refresh
                    // returns nothing.
                    if(page == 1){posts.clear();}
                    posts.addAll(list);
                    adapter.notifyDataSetChanged();
                }else if(page > 1){
                    page--;
                }
                // Cleared on success, empty result and error alike, so a later scroll can always
                // request again.
                loading = false;
            }
        });
    }

    @Override
    public void onWorksSelected(Works works) {
        if(works == null) return;
        Intent intent;
        // Same routing as elsewhere: a stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity, and
        // anything else opens PoetryDetailAct.
        if(AppPrefs.getDefaultedInt(context,"TRANS_LAYOUT")==2) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        }else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        intent.putExtra(Works.class.getSimpleName(),works.toString());
        context.startActivity(intent);
    }

}
