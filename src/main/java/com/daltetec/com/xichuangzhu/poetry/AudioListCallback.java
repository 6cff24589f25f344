/*
 * Handles a cloud function's result as a list of LikePost, blanks each post's text and title, then
 * makes act.audioList visible and attaches a PostFeedAdapter over those posts. An error, a null
 * result or an empty list leaves audioList as it was.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.PostFeedAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.List;

class AudioListCallback extends FunctionCallback<Object>{
    final PoetryDetailAct act;
    AudioListCallback(PoetryDetailAct act){
        this.act = act;
    }
    @Override
    public void done(Object param, LCException e) {
        if(e == null && param != null){
            // Unchecked cast: any other non-null result type fails here with a ClassCastException,
            // which is not caught.
            List<LikePost> postList = (List)param;
            LogUtils.log("li---"+postList.size());
            // With zero posts, visibility and adapter stay untouched.
            if(postList.size()>0) {
                for (LikePost post : postList) {
                    post.setText("");
                    post.setTitle("");
                }
                act.audioList.setVisibility(View.VISIBLE);
                PostFeedAdapter postFeedAdapter = new PostFeedAdapter(act, postList, false, false, false, false);
                act.audioList.setAdapter(postFeedAdapter);
            }
        }
    }
}
