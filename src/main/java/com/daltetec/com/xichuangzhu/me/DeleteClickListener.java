package com.daltetec.com.xichuangzhu.me;

import android.content.DialogInterface;

import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final LongClickListener longClickListener;
    final int reviewId;

    DeleteClickListener(final LongClickListener longClickListener2, final int i) {
        this.longClickListener = longClickListener2;
        this.reviewId = i;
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
}
