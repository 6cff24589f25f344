/*
 * Receives the result of a cloud function call that returns like posts, and shows them in the
 * detail screen's likePostsList through a MixedFeedAdapter. On an error, a null result or an empty
 * list, nothing is changed and the list keeps its current visibility. Before binding, the quote
 * and title of each post are set to empty strings.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.MixedFeedAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.List;

class LikePostsCallback extends FunctionCallback<Object> {

    final PoetryDetailAct act;

    LikePostsCallback(PoetryDetailAct poetryDetailAct) {
        this.act = poetryDetailAct;
    }

    @Override
    public void done(Object objects, LCException e) {
        if (e == null && objects != null) {
            // Unchecked cast: the result is assumed to be a list of LikePost, and any other type
            // fails here.
            List<LikePost> posts = (List<LikePost>) objects;
            LogUtils.logError("li---" + posts.size());
            if (posts.size() > 0) {
                for (LikePost post : posts) {
                    post.setQuote("");
                    post.setTitle("");
                }
                // The list is shown and given a new adapter only when at least one post came back.
                // The adapter receives the raw list together with four false flags as they stand.
                act.likePostsList.setVisibility(View.VISIBLE);
                MixedFeedAdapter mixedFeedAdapter = new MixedFeedAdapter(act, (List) posts,
                        false, false, false, false);
                act.likePostsList.setAdapter(mixedFeedAdapter);
            }
        }
    }
}
