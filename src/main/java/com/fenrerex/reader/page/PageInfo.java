package com.fenrerex.reader.page;

import java.util.List;

/**
 * One page of a chapter: its lines (title lines first), which lines are indented, and the
 * chapter's title, subtitle and work id.
 */
public class PageInfo {
    public int index;
    public String title;
    public String subtitle;
    /** The work this chapter shows (ChapterItem.extra), empty when none. */
    public String info;
    public List<String> lines;
    public List<Boolean> indentFlags;
    public int titleLineCount;

    public boolean isIndentAt(int lineIndex) {
        return indentFlags != null && lineIndex >= 0 && lineIndex < indentFlags.size()
                && Boolean.TRUE.equals(indentFlags.get(lineIndex));
    }

    public String getWorkId() {
        return info;
    }
}
