package com.daltetec.com.xichuangzhu.me;

import android.content.DialogInterface;
import android.view.View;

import cn.leancloud.LCObject;

import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

/**
 * As a dialog listener: unlikes the long-pressed quote (LongClickListener, review id). As a view
 * listener: holds the row's adapter, object and position from bind time; the server delete runs
 * on click and the row is removed in DeleteResultCallback.
 */
class DeleteClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
    final LongClickListener longClickListener;
    final int reviewId;
    final MyQuoteActivity.QuoteAdapter adapter;
    final LCObject object;
    final int position;

    DeleteClickListener(final LongClickListener longClickListener, final int reviewId) {
        this.longClickListener = longClickListener;
        this.reviewId = reviewId;
        this.adapter = null;
        this.object = null;
        this.position = -1;
    }

    DeleteClickListener(MyQuoteActivity.QuoteAdapter quoteAdapter, LCObject object, int position) {
        this.longClickListener = null;
        this.reviewId = 0;
        this.adapter = quoteAdapter;
        this.object = object;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // List items report index 0 or above, and negative values are dialog button codes. The
        // single "删除" entry is index 0.
        if (i < 0) {
            return;
        }
        Map<String, Object> request = new HashMap<>();
        // The review id is sent as the quote's local id.
        request.put("quoteLocalId", Integer.valueOf(this.reviewId));
        CloudApi.callFunction("unlikeQuote", request, new UnlikeCallback(this));
    }

    @Override
    public void onClick(View v) {
        CloudApi.deleteInBackground(object,new DeleteResultCallback(this));
    }
}
