/*
 * Opens a one-item "删除" dialog when a row in the liked-quotes list is long-pressed. The row's
 * review id, not its index, is handed to DeleteClickListener.
 */
package com.daltetec.com.xichuangzhu.me;

import android.view.View;
import android.widget.AdapterView;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;

class LongClickListener implements AdapterView.OnItemLongClickListener {
    final LikeQuoteFragment fragment;

    LongClickListener(final LikeQuoteFragment likeQuoteFragment) {
        this.fragment = likeQuoteFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Guards against an index outside the current reviews list.
        if (i >= 0 && i < LikeQuoteFragment.getReviews(this.fragment).size()) {
            DialogBuilders.createDialogBuilder(this.fragment.getActivity()).setItems(new String[]{"删除"}, new DeleteClickListener(this, ((Review) LikeQuoteFragment.getReviews(this.fragment).get(i)).getId().intValue())).show();
        }
        // Returning true consumes the long press, so the item click listener does not also fire.
        return true;
    }
}
