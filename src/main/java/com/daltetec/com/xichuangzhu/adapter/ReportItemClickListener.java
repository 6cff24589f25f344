/*
 * Handles a pick in the sheet built by ReportClickListener. Without a logged-in user it opens
 * LoginActivity and returns, leaving the sheet open. Otherwise, position 0 (the sheet's only item)
 * passes the reply's objectId to HeaderViewHolder.copyTextOf, which shows PostUtils' report-reply
 * dialog. The sheet is then dismissed for any position.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;

class ReportItemClickListener implements AdapterView.OnItemClickListener {
    final ReportClickListener reportListener;
    final PickerBottomSheet.Builder dialog;

    ReportItemClickListener(final ReportClickListener reportListener, final PickerBottomSheet.Builder dialog) {
        this.reportListener = reportListener;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (LCUser.getCurrentUser() == null) {
            TopicReplyAdapter.getContext(this.reportListener.adapter).startActivity(new Intent(TopicReplyAdapter.getContext(this.reportListener.adapter), LoginActivity.class));
            return;
        }
        if (position == 0) {
            TopicReplyAdapter.HeaderViewHolder.copyTextOf(this.reportListener.holder, this.reportListener.reply.getObjectId());
        }
        this.dialog.dismiss();
    }
}
