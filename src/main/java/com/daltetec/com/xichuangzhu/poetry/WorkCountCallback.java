/*
 * Reads the "count" entry from a cloud function's map result and shows it in act.noteCount only
 * when it is above zero.
 */
package com.daltetec.com.xichuangzhu.poetry;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.Map;

class WorkCountCallback extends FunctionCallback<Object> {

    final PoetryDetailAct act;

    WorkCountCallback(PoetryDetailAct act){
        this.act = act;
    }

    @Override
    public void done(Object object, LCException e) {
        // The error argument is not checked; a null or malformed result fails inside this try, is
        // printed, and leaves noteCount unchanged.
        try {
            Map<String, Object> result = (Map<String, Object>) object;
            // A missing key fails on unboxing, and a non-Integer value fails the cast, both caught
            // below.
            int count = (int)result.get("count");
            LogUtils.log("count=="+count);

            //当个数多于0时，才刷新，要不会刷新成0

            if(count > 0){
                act.noteCount.setText(count + "");
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
}
