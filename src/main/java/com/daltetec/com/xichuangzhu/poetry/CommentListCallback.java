/*
 * Takes the result of a LeanCloud cloud function call and shows it in the detail activity's
 * audioList. On success with a non-empty list, it blanks each item's text and subtitle, makes
 * audioList visible and sets a new PoetryCommentAdapter built with four false flags.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.PoetryCommentAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.PoetryUtil;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.List;

class CommentListCallback extends FunctionCallback<Object> {
    final PoetryDetailAct activity;
    CommentListCallback(PoetryDetailAct tArg) {
        this.activity = tArg;
    }
    @Override
    public void done(Object t, LCException e) {
        if (e == null && t != null) {
            List<PoetryUtil> list = (List<PoetryUtil>) t;
            LogUtils.log("li---" + list.size());
            // An error, a null result or an empty list leaves audioList's visibility and its
            // current adapter unchanged.
            if (list.size() > 0) {
                for(PoetryUtil audioWork:list){
                    audioWork.setText("");
                    audioWork.setSubtitle("");
                }
                activity.audioList.setVisibility(View.VISIBLE);

                PoetryCommentAdapter commentAdapter = new PoetryCommentAdapter(activity,
                        list,false,false,false,false);
                activity.audioList.setAdapter(commentAdapter);
            }
        }
    }
}
