/*
 * Collections card. The header opens the full collection screen, and bindViews() wires four rows
 * in the body layout to the works, authors, quotes and reviews collection screens. All five of
 * these entry points first call checkLoginOrRedirect and go no further when it returns false.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.AuthorCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.CollectReviewActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.WorksCollectionActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public class RecordCollectView extends RecordBaseView {
    public RecordCollectView(Context context) {
        super(context);
    }


    @Override
    protected void onHeaderClick() {
        // Returns at once when checkLoginOrRedirect returns false.
        if(!CommonUtils2.checkLoginOrRedirect(getContext())) return;
        getContext().startActivity(new Intent(getContext(), MyCollectionActivity.class));
    }

    @Override
    public void bindViews() {
        // The base call must come first because it binds the shared header. The rows below sit in
        // the body that the base constructor has already added.
        super.bindViews();
        findViewById(R.id.workLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtils2.checkLoginOrRedirect(getContext())) return;
                getContext().startActivity(new Intent(getContext(), WorksCollectionActivity.class));
            }
        });
        findViewById(R.id.authorLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtils2.checkLoginOrRedirect(getContext())) return;
                getContext().startActivity(new Intent(getContext(), AuthorCollectionActivity.class));
            }
        });
        findViewById(R.id.quoteLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtils2.checkLoginOrRedirect(getContext())) return;
                getContext().startActivity(new Intent(getContext(), QuoteCollectionActivity.class));
            }
        });
        findViewById(R.id.reviewLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtils2.checkLoginOrRedirect(getContext())) return;
                // Unlike the other rows, the review screen receives a type extra of 4.
                getContext().startActivity(new Intent(getContext(), CollectReviewActivity.class).putExtra("type", 4));
            }
        });
    }

    @Override
    protected int getLayout() {
        // Supplies the body layout holding workLayout, authorLayout, quoteLayout and reviewLayout;
        // without those ids the findViewById calls above return null.
        return R.layout.record_collect_view;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.title_collect);
    }
}
