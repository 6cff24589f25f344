/*
 * Background step of the plain-string path: every input is captured on the caller's thread, the
 * full pinyin text is built off the main thread, and the result is posted to the main handler for
 * ApplyBuiltSpansRunnable to apply.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder.WorkHeaderRole;

final class BuildSpansTask implements Runnable {
    final Context context;
    final String text;
    final int color;
    final boolean indent;
    final int roleSize;
    final int pinyinSize;
    final WorkHeaderRole role;
    /**
     * Sequence value taken when the task was queued; it is compared with the view's current tag
     * before applying, so stale results are dropped.
     */
    final int tag;
    final TextView view;

    BuildSpansTask(
            Context context, String text, int color, boolean indent,
            int roleSize, int pinyinSize, WorkHeaderRole role, int tag, TextView view) {
        this.context = context;
        this.text = text;
        this.color = color;
        this.indent = indent;
        this.roleSize = roleSize;
        this.pinyinSize = pinyinSize;
        this.role = role;
        this.tag = tag;
        this.view = view;
    }

    @Override
    public void run() {
        SpannableStringBuilder spanned = WorkPinyinBinder.buildSpans(context, text, color, indent, roleSize, pinyinSize, role);
        WorkPinyinBinder.getMainHandler().post(new ApplyBuiltSpansRunnable(this, spanned));
    }
}
