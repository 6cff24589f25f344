/*
 * Creation card with no dividers and no header action. bindViews() wires three body rows and turns
 * the base header icon into a settings button that opens a ChannelDialog. The producer row and the
 * post collection row open their screens only after checkLoginOrRedirect returns true. The review
 * row needs no login and sends a broadcast instead.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.PostCollectionListActivity;
import com.daltetec.com.xichuangzhu.me.ProduceCenterActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

public class RecordGeneratorView extends RecordBaseView {

    public RecordGeneratorView(Context context) {
        super(context);
    }


    @Override
    protected void onHeaderClick() {
    }

    @Override
    public void bindViews() {
        super.bindViews();

        findViewById(R.id.producerLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CommonUtils2.checkLoginOrRedirect(getContext())) {
                    getContext().startActivity(new Intent(getContext(), ProduceCenterActivity.class));
                }
            }
        });
        findViewById(R.id.edReviewLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent with the action com.main.receiver and carries code 7, tab 1 and
                // channelIndex 0 as extras for the receiver that handles it.
                BroadcastUtils.send(getContext(), new Intent("com.main.receiver")
                        .putExtra("code", 7)
                        .putExtra("tab", 1)
                        .putExtra("channelIndex", 0)
                );
            }
        });
        findViewById(R.id.collectLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CommonUtils2.checkLoginOrRedirect(getContext())){
                    // The current user's object id is read only after the login check passes, and
                    // the list screen receives it as userId.
                    Intent postIntent = new Intent(getContext(), PostCollectionListActivity.class)
                            .putExtra("userId", LCUser.getCurrentUser().getObjectId());
                    getContext().startActivity(postIntent);
                }
            }
        });

        // The base bindViews() hid the icon, so it is shown again here, after the super call.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_settings_16dp);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChannelDialog(getContext()).show();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.record_generator_view;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.title_generator);
    }

    @Override
    protected boolean hasDividers() {
        // Makes the base bindViews() hide both header dividers.
        return false;
    }
}
