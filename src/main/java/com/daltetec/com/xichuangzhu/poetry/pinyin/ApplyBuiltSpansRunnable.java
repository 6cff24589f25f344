/*
 * Runs on the main thread after a background build and puts the built text on the view only if no
 * newer request changed the view's sequence tag and pinyin is still on.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.text.SpannableStringBuilder;

final class ApplyBuiltSpansRunnable implements Runnable {
    final BuildSpansTask task;
    final SpannableStringBuilder builder;

    ApplyBuiltSpansRunnable(final BuildSpansTask task, final SpannableStringBuilder builder) {
        this.task = task;
        this.builder = builder;
    }

    @Override
    public void run() {
        if (task.tag != WorkPinyinBinder.getSequenceTag(task.view)) return;
        if (!WorkPinyinBinder.isPinyinEnabled(task.view.getContext())) return;
        task.view.setText(builder);
        WorkPinyinBinder.applyRole(task.view, task.role);
    }
}
