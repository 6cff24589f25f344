/*
 * Wires a footer view so that its btn_ok child and the whole root run the same click listener. It
 * can also replace the text of its text_hint child, and it clears the root's background to
 * transparent.
 */
package com.daltetec.com.xichuangzhu.search;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

/**
 * 搜索页底部会员条：绑定点击事件，可选替换提示文案。
 */
public final class SearchMembershipFooter {

    private SearchMembershipFooter() {
    }

    public static void bind(View root, View.OnClickListener openUnlockSheet) {
        bind(root, null, openUnlockSheet);
    }

    /**
     * A null root is ignored, and missing child views are skipped one by one. A null or empty hint
     * override leaves the existing hint text in place.
     */
    public static void bind(View root, @Nullable CharSequence hintOverride, View.OnClickListener openUnlockSheet) {
        if (root == null) {
            return;
        }
        View btnOk = root.findViewById(R.id.btn_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener(openUnlockSheet);
        }
        TextView hint = root.findViewById(R.id.text_hint);
        if (hint != null && !TextUtils.isEmpty(hintOverride)) {
            hint.setText(hintOverride);
        }
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setOnClickListener(openUnlockSheet);
    }
}
