/*
 * Builds a titled card. The constructor inflates the shared record_normal header into this
 * vertical LinearLayout, appends the subclass body from getLayout(), and then calls bindViews().
 * Subclasses supply the title, the body layout and the header action, and override bindViews() to
 * wire their own body. That override runs inside this constructor, before the subclass constructor
 * body, so subclass fields set there must have no initializers, or they would be reset afterwards.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;

public abstract class RecordBaseView extends LinearLayout {
    private LinearLayout headerLayout;
    private LinearLayout bodyLayout;
    private TextView titleView;
    private TextView messageView;
    private View topDivider;
    private View bottomDivider;
    public ImageView iconView;

    public RecordBaseView(Context context) {
        super(context);
        inflate(getContext(), R.layout.record_normal, this);
        setOrientation(VERTICAL);
        // A value of -1 means the card has no body layout of its own beyond the header.
        if(getLayout()!=-1){
            addView(LayoutInflater.from(getContext()).inflate(getLayout(), null));
        }
        bindViews();
    }

    protected void bindViews(){
        headerLayout = findViewById(R.id.headerLayout);
        bodyLayout = findViewById(R.id.bodyLayout);
        titleView = findViewById(R.id.title);
        titleView.setText(getTitle());
        messageView = findViewById(R.id.message);
        topDivider = findViewById(R.id.divider1);
        bottomDivider = findViewById(R.id.divider2);
        if(!hasDividers()) {
            topDivider.setVisibility(GONE);
            bottomDivider.setVisibility(GONE);
        }
        iconView= findViewById(R.id.icon);
        // Hidden by default; a subclass that wants the header icon makes it visible again in its
        // own bindViews().
        iconView.setVisibility(GONE);
        headerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeaderClick();
            }
        });

    }

    protected boolean hasDividers(){
        return true;
    }

    protected abstract String getTitle();

    protected abstract int getLayout();

    protected abstract void onHeaderClick();

    /**
     * Walks up the ancestors and requests layout on the nearest RecyclerView only, so a row whose
     * content changed after an async load gets remeasured. With no RecyclerView above, only this
     * view is relaid.
     */
    protected void requestParentLayout() {
        requestLayout();
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                parent.requestLayout();
                break;
            }
            parent = parent.getParent();
        }
    }

    public void showMessage(String s) {
        messageView.setText(s);
        messageView.setVisibility(VISIBLE);
        if (bodyLayout != null) {
            bodyLayout.setBackgroundResource(R.drawable.record_message_bg);
        }
        requestParentLayout();
    }
}
