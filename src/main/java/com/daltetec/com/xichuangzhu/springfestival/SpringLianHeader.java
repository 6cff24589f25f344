/*
 * A header view for the couplet list, with two tab labels and an add button. A tab click marks its
 * own label selected and the other unselected, then reports 0 for all or 1 for mine to the
 * listener. The add button opens the login screen when no LeanCloud user is current, and otherwise
 * opens the add-couplet screen. The owning fragment sets the listener and toggles the empty
 * message.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class SpringLianHeader extends LinearLayout implements View.OnClickListener {
    private TextView add,empty;
    private FontTextView lian, all, my;
    private SpringClickListener listener;
    private Context context;
    public SpringLianHeader(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LinearLayout.inflate(context, R.layout.header_spring_lian, this);
        empty = findViewById(R.id.empty);
        add = findViewById(R.id.add);
        lian = findViewById(R.id.lian);
        all = findViewById(R.id.all);
        my = findViewById(R.id.my);
        all.setTextSize(25);
        my.setTextSize(25);
        lian.setTypeface();
        all.setTypeface();
        my.setTypeface();
        // All starts selected, which matches the fragment's initial type 0.
        all.setSelected(true);
        all.setOnClickListener(this);
        my.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all:
                all.setSelected(true);
                my.setSelected(false);
                // Clicks before setListener is called only change the selection.
                if (listener != null) {
                    listener.click(0);
                }
                break;
            case R.id.my:
                all.setSelected(false);
                my.setSelected(true);
                if (listener != null) {
                    listener.click(1);
                }
                break;
            case R.id.add:
                // Without a logged-in user, it returns right after opening login, so the add
                // screen is not opened.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                context.startActivity(new Intent(context, AddCoupletActivity.class));

                break;
        }

    }

    public void setListener(SpringClickListener listener) {
        this.listener = listener;
    }

    /**
     * True shows the empty message. False hides it with GONE, so it takes no space in the header.
     */
    public void setEmpty(boolean has) {
        empty.setVisibility(has?VISIBLE:GONE);
    }

    public interface SpringClickListener {
        void click(int position);
    }
}
