package com.daltetec.com.xichuangzhu.me;

import android.view.View;

import cn.leancloud.LCObject;

import com.valdafen.commonlib.api.CloudApi;

 /**
  * Holds the row's adapter, object and position from bind time. The server delete runs on click;
  * the row is removed in DeleteResultCallback.
  */
 class DeleteClickListener implements View.OnClickListener {
    final MyQuoteActivity.QuoteAdapter adapter;
    final LCObject object;
    final int position;

     DeleteClickListener(MyQuoteActivity.QuoteAdapter quoteAdapter, LCObject object, int position) {
        this.adapter = quoteAdapter;
        this.object = object;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CloudApi.deleteInBackground(object,new DeleteResultCallback(this));
    }
}
