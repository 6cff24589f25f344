/*
 * Main-thread step after ComputeSpansTask: sets the spanned copy on the view and reapplies the
 * role style, unless a later call has advanced the view's sequence tag or pinyin was turned off.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.text.SpannableStringBuilder;

final class ApplySpansRunnable implements Runnable {
    final ComputeSpansTask task;
    final SpannableStringBuilder spanned;

    ApplySpansRunnable(final ComputeSpansTask task, final SpannableStringBuilder spanned) {
        this.task = task;
        this.spanned = spanned;
    }

    @Override
    public void run() {
        if (task.tag != WorkPinyinBinder.getSequenceTag(task.view)) return;
        if (!WorkPinyinBinder.isPinyinEnabled(task.view.getContext())) return;
        task.view.setText(spanned);
        WorkPinyinBinder.applyRole(task.view, task.role);
    }
}
