/*
 * Fills a record-style section with three entries, for score, star and match. Each opens
 * GameTabActivity on tab 1 with its own "kind" value, but only once the login check passes. The
 * base class drives the layout, title and dividers through the overridden hooks, and this view's
 * header click does nothing.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public class RecordActiveView extends RecordBaseView {
    public RecordActiveView(Context context) {
        super(context);
    }

    @Override
    protected void onHeaderClick() {
    }

    @Override
    public void bindViews() {
        // The base class binding runs first, then the three click listeners are attached.
        super.bindViews();
        findViewById(R.id.mine_score).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing starts unless checkLoginOrRedirect returns true; the same gate guards
                // all three entries.
                if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                    getContext().startActivity(new Intent(getContext(), GameTabActivity.class).putExtra("kind", 2).putExtra("tab", 1));
                }
            }
        });
        findViewById(R.id.mine_star).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                    getContext().startActivity(new Intent(getContext(), GameTabActivity.class).putExtra("kind", 3).putExtra("tab", 1));
                }
            }
        });
        findViewById(R.id.mine_match).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                    getContext().startActivity(new Intent(getContext(), GameTabActivity.class).putExtra("kind", 100).putExtra("tab", 1));
                }
            }
        });
    }

    @Override
    protected boolean hasDividers() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.mine_active_layout;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.my_active);
    }
}
