/*
 * Background step of the CharSequence path: keeps the caller's existing spans, adds a pinyin span
 * on each character the tokenizer gives a reading, and posts the copy back to the main thread.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder.WorkHeaderRole;

import java.util.List;

final class ComputeSpansTask implements Runnable {
    final Context context;
    final SpannableStringBuilder builder;
    final WorkHeaderRole role;
    final int roleSize;
    final int color;
    final int pinyinSize;
    final int tag;
    final TextView view;

    ComputeSpansTask(
            Context context, SpannableStringBuilder builder, WorkHeaderRole role,
            int roleSize, int color, int pinyinSize, int tag, TextView view) {
        this.context = context;
        this.builder = builder;
        this.role = role;
        this.roleSize = roleSize;
        this.color = color;
        this.pinyinSize = pinyinSize;
        this.tag = tag;
        this.view = view;
    }

    @Override
    public void run() {
        List<PinyinTokenizer.PinyinChar> chars = PinyinTokenizer.tokenize(context, builder.toString());
        // Works on a copy, so the builder handed in is left untouched while its existing spans
        // carry over.
        SpannableStringBuilder spanned = new SpannableStringBuilder(builder);
        int index = 0;
        for (PinyinTokenizer.PinyinChar info : chars) {
            // Tokens map one to one onto the characters of builder.toString(), so index tracks the
            // same position; this guard stops once the text is exhausted.
            if (index >= spanned.length()) {
                break;
            }
            if (info.pinyin != null && !WorkPinyinBinder.hasPinyinSpanAt(spanned, index)) {
                char character = spanned.charAt(index);
                // In titles and author lines, separator characters get no padding; body text pads
                // every character that has a reading by roleSize.
                int padding = role != WorkHeaderRole.CONTENT && WorkPinyinBinder.isSeparatorChar(character)
                        ? 0
                        : roleSize;
                spanned.setSpan(
                        new PinyinSpan(info.pinyin, color, padding, pinyinSize),
                        index, index + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            index++;
        }
        WorkPinyinBinder.getMainHandler().post(new ApplySpansRunnable(this, spanned));
    }
}
