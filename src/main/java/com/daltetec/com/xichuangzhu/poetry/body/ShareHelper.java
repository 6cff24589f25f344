/*
 * Forwards a title, text and optional lines to WordPopupDialogs.showExplainWithList. shareText
 * passes a null list, so both paths go through the same empty check.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

public final class ShareHelper {
    private ShareHelper() {
    }

    /**
     * 显示文案（不带列表）
     */
    public static void shareText(@NonNull Context context, String title, CharSequence text) {
        shareTextWithList(context, title, text, null);
    }

    /**
     * 显示列表文案，标题和文案都为空时不显示
     */
    public static void shareTextWithList(@NonNull Context context, String title, CharSequence text,
                                  List<String> lines) {
        // TextUtils.isEmpty counts null as empty, so the popup opens whenever either the title or
        // the text has content.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            return;
        }
        WordPopupDialogs.showExplainWithList(context, title, text, lines);
    }

}
