/*
 * A tag chip inflated from layout_symbol2 that can show a checked state. Type 1 is an add-tag
 * placeholder: the divider and close icon are hidden, and grey text shows the name, or "+ 添加话题"
 * when the name is empty. Other types show "# name". setChecked swaps the stroke background and
 * text colour.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class TagView2 extends LinearLayout {
    private String name;
    private Context context;
    private TextView tagNmae;
    private ImageView close;
    private View divider;
    private int type;
    private DeleteTagListener listener;

    private LinearLayout ll_root;

    public TagView2(Context context, String name, int type) {
        super(context);
        this.context = context;
        this.name = name;
        this.type = type;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views to this LinearLayout, and the
        // findViewById calls below depend on that.
        inflate(context, R.layout.layout_symbol2, this);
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
            tagNmae.setTextColor(getResources().getColor(R.color.search_hint));
        } else {
            tagNmae.setText("# " + name);
        }
        // Close taps reach the DeleteTagListener only when one has been set.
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
     * Calling this overrides the text colour chosen in initView. The unchecked colour is the same
     * grey the placeholder uses, so only the checked state differs visibly from a fresh type-1
     * chip.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            ll_root.setBackgroundResource(R.drawable.bg_checked_stroke);
            tagNmae.setTextColor(getResources().getColor(R.color.green_text2));
        } else {
            ll_root.setBackgroundResource(R.drawable.bg_unchecked_stroke);
            tagNmae.setTextColor(getResources().getColor(R.color.search_hint));
        }

    }

    public void setTagListener(DeleteTagListener listener) {
        this.listener = listener;
    }

    public interface DeleteTagListener {
        void delete();
    }

}
