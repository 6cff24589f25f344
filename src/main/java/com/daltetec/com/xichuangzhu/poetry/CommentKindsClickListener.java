/*
 * Opens the comment-type screen for the poem the detail screen is showing. A click does nothing
 * until the work has loaded. Otherwise it sends the work serialized to a string, plus the detail
 * screen's class name as "from".
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

class CommentKindsClickListener implements View.OnClickListener {

    final PoetryDetailAct act;

    CommentKindsClickListener(PoetryDetailAct poetryDetailAct) {
        this.act = poetryDetailAct;
    }

    @Override
    public void onClick(View v) {
        // The work is read through the static accessor at click time, so a work loaded after this
        // listener was created is still picked up.
        if (PoetryDetailAct.getWork(act) != null) {
            Intent intent = new Intent(act,
                    CommentKindsActivity.class);

            intent.putExtra("from",
                    PoetryDetailAct.class.getSimpleName());
            intent.putExtra(Works.class
                            .getSimpleName(),
                    PoetryDetailAct.getWork(act).toString());
            act.startActivity(intent);
        }
    }
}
