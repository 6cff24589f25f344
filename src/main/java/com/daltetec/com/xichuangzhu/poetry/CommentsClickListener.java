/*
 * Opens CommentKindsActivity on click and tags the intent with the detail activity's simple class
 * name under "from".
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

class CommentsClickListener implements View.OnClickListener {

    final PoetryDetailAct activity;

    CommentsClickListener( PoetryDetailAct poetryDetailAct) {
        activity = poetryDetailAct;

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        // activity.work is read when the click happens, not at construction, and is passed as its
        // toString form under the Works simple class name.
        intent.putExtra(Works.class.getSimpleName(), activity.work.toString());

        activity.startActivity(intent);

    }
}
