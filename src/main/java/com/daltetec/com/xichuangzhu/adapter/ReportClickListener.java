/*
 * Opens a bottom sheet holding the single item "举报" when a reply's more button is tapped. Taps on
 * that item go to ReportItemClickListener, which receives this listener (for the adapter, holder
 * and reply) and the builder, so it can dismiss the sheet.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.view.View;

import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;

import java.util.ArrayList;
import java.util.List;

class ReportClickListener implements View.OnClickListener {
    final TopicReplyAdapter adapter;
    final TopicReplyAdapter.HeaderViewHolder holder;
    final TopicReply reply;

    ReportClickListener(final TopicReplyAdapter adapter, final TopicReplyAdapter.HeaderViewHolder holder, final TopicReply reply) {
        this.adapter = adapter;
        this.holder = holder;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        List<String> items = new ArrayList<String>();
        items.add("举报");
        final PickerBottomSheet.Builder dialog = new PickerBottomSheet.Builder(TopicReplyAdapter.getContext(this.adapter));
        dialog.showItems(items, new ReportItemClickListener(this, dialog));
    }
}
