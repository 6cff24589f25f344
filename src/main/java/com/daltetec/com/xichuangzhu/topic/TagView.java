/*
 * A tag chip inflated from layout_symbol. Type 1 is an add-tag placeholder: the divider and close
 * icon are hidden, and black text shows the given name, or "+ 添加话题" when the name is empty. Any
 * other type shows "# name" and keeps the divider and close icon as the layout defines them.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class TagView extends LinearLayout {
    private String name;
    private Context context;
    private TextView tagNmae;
    private ImageView close;
    private View divider;
    private int type;
    private DeleteTagListener listener;

    private LinearLayout ll_root;

    public TagView(Context context, String name, int type) {
        super(context);
        this.context = context;
        this.name = name;
        this.type = type;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views to this LinearLayout, and the
        // findViewById calls below depend on that.
        inflate(context, R.layout.layout_symbol, this);
        tagNmae = findViewById(R.id.tag_title);
        divider = findViewById(R.id.tag_divider);
        close = findViewById(R.id.tag_close);
        ll_root = findViewById(R.id.ll_root);
        if (type == 1) {
            divider.setVisibility(GONE);
            close.setVisibility(GONE);
            if (!TextUtils.isEmpty(name)) {
                tagNmae.setText(name);
            } else {
                tagNmae.setText("+ 添加话题");
            }
            tagNmae.setTextColor(getResources().getColor(R.color.black));
        } else {
            tagNmae.setText("# " + name);
        }
        // Forwards close taps to the DeleteTagListener. With no listener set, the tap does
        // nothing.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete();
                }
            }
        });
    }

    /**
     * Replaces the background of the inflated root layout with the given drawable resource.
     */
    public void setTagBackground(int resId) {
        ll_root.setBackgroundResource(resId);
    }

    public void setTagListener(DeleteTagListener listener) {
        this.listener = listener;
    }

    public interface DeleteTagListener {
        void delete();
    }

}
