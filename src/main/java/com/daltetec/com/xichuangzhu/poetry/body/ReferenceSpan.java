/*
 * A clickable span that, on tap, passes its target, display text and extra strings to
 * ShareHelper.shareTextWithList using the tapped view's context.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class ReferenceSpan extends ClickableSpan {
    private final String target;
    private final CharSequence displayText;
    private final List<String> extras;

    public ReferenceSpan(String target, CharSequence displayText) {
        this(target, displayText, null);
    }

    public ReferenceSpan(String target, CharSequence displayText, List<String> extras) {
        this.target = target;
        this.displayText = displayText;
        // The extras are copied into a new list, so later changes to the caller's list do not
        // reach the span, and a null list becomes an empty one.
        this.extras = extras == null ? new ArrayList<>() : new ArrayList<>(extras);
    }

    @Override
    public void onClick(@NonNull View widget) {
        ShareHelper.shareTextWithList(widget.getContext(), target, displayText, extras);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies ClickableSpan's link color and underline, and the underline is then turned
        // off, leaving only the link color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
