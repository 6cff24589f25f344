/*
 * Takes the result of a LeanCloud cloud function call and shows its "count" value in the
 * activity's note counter.
 */
package com.daltetec.com.xichuangzhu.poetry;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.Map;

class NoteCountCallback extends FunctionCallback<Object> {
    final PoetryDetSecActivity activity;

    NoteCountCallback(PoetryDetSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Object o, LCException avException) {
        try {
            // A null result, a missing key or a non-integer value throws here, and the catch below
            // leaves the text unchanged.
            int ct = (int) ((Map<String, Object>) o).get("count");

            LogUtils.debug("count==" + ct);
            // A count of zero or less keeps whatever the counter already shows.
            if (ct > 0) {
                activity.noteCountText.setText("" + ct);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
