/*
 * Immutable value pairing an optional Works with a text string and a boolean flag. Callers build
 * it through empty, ofWork or create, then ask hasText, hasWork or hasContent whether anything
 * usable is present.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

/**
 * 创作来源，可绑定作品，也可携带自定义文本。
 */
public final class CreationSource {
    public final Works work;
    public final String content;
    public final boolean flag;

    private CreationSource(Works work, String content, boolean flag) {
        this.work = work;
        // Null text is stored as empty, but text is not trimmed, so whitespace-only text still
        // counts in hasText.
        this.content = content == null ? "" : content;
        this.flag = flag;
    }

    public static CreationSource empty() {
        return new CreationSource(null, "", false);
    }

    public static CreationSource ofWork(Works work, String content) {
        return create(work, content, false);
    }

    public static CreationSource create(Works work, String content, boolean flag) {
        return new CreationSource(work, content, flag);
    }

    /**
     * Null-tolerant trim, used only by hasContent.
     */
    private static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(content);
    }

    public boolean hasWork() {
        return work != null;
    }

    /**
     * Own text wins first. With no text and no work, the answer is the caller's isFromInput.
     * Otherwise the work counts when either its formatted full text or its trimmed raw content is
     * non-empty.
     */
    public boolean hasContent(boolean isFromInput) {
        if (hasText()) {
            return true;
        }
        if (work == null) {
            return isFromInput;
        }
        return !TextUtils.isEmpty(WorkTextFormatter.formatFullText(work))
                || !TextUtils.isEmpty(trimmed(work.getContent()));
    }
}
