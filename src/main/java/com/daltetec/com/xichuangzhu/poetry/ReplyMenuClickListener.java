/*
 * Opens a one-entry menu dialog when a reply's control is clicked, then hands the host activity,
 * the reply and the dialog builder to ReplyMenuItemClickListener to handle the pick.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.util.ArrayList;
import java.util.List;

class ReplyMenuClickListener implements View.OnClickListener {

    final TopicReply reply;
    final GameHistoryActivity activity;
    ReplyMenuClickListener(GameHistoryActivity activity, TopicReply reply) {
        this.activity = activity;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        List<String> menus = new ArrayList<>();
        // This entry sits at position 0, the only index ReplyMenuItemClickListener acts on, so
        // inserting entries ahead of it changes what its action responds to.
        menus.add("举报");
        MenuDialog.Builder dialog = new MenuDialog.Builder(activity);
        dialog.show(menus, new ReplyMenuItemClickListener(this, dialog));
    }

}
