/*
 * Sets the collect button of the given QuotesAct to on or off from a LeanCloud query result,
 * storing the first matched object as the button's tag.
 */
package com.daltetec.com.xichuangzhu.poetry;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

class CollectStateCallback extends FindCallback<LCObject> {
    final QuotesAct act;

    CollectStateCallback(QuotesAct act) {
        this.act = act;
    }

    @Override
    public void done(List<LCObject> list, LCException e1) {
        // A null or empty list, which includes any failed query, shows the button as not collected
        // and clears its tag.
        if (list != null && !list.isEmpty()) {
            act.collectButton.setTag(list.get(0));
            act.collectButton.setImageResource(R.drawable.collection_on);
        } else {
            act.collectButton.setTag(null);
            act.collectButton.setImageResource(R.drawable.collection_off);
        }
    }
}
