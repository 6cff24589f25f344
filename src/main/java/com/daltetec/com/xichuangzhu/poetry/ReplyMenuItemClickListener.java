/*
 * Handles a pick from the reply menu: logged-out users go to LoginActivity, and logged-in users
 * picking position 0 get showToast2 with the reply's object id.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

class ReplyMenuItemClickListener implements AdapterView.OnItemClickListener {

    final ReplyMenuClickListener clickListener;
    final MenuDialog.Builder menu;
    ReplyMenuItemClickListener(ReplyMenuClickListener clickListener, MenuDialog.Builder dialog) {
        this.clickListener = clickListener;
        this.menu = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // This check returns early before the dismiss call, so a logged-out user's menu stays open
        // behind the login screen.
        if (LCUser.getCurrentUser() == null) {
            clickListener.activity.startActivity(new Intent(clickListener.activity, LoginActivity.class));
            return;
        }
        if (i == 0) {
            clickListener.activity.showToast2(clickListener.reply.getObjectId());
        }
        // Reached for any position once logged in, so picks other than 0 just close the dialog.
        menu.dismiss();
    }

}
