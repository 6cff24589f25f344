/*
 * Decides how many results in a search section a non-member sees and whether a "more" button is
 * needed. display returns a copy of the whole list for members or when the cap is negative. For
 * non-members it keeps only the first cap items and sets hasMoreBeyondCap only when something was
 * cut. moreLimit maps a kind key to a cap and gives -1 for other kinds, which display treats as no
 * cap.
 */
package com.daltetec.com.xichuangzhu.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 馆藏统一搜索：非会员分区「只展示前 N 条 + 更多按钮」上限。
 */
public final class LibrarySearchMembershipCap {

    /**
     * Caps for each section, used as the cap argument of display or returned by moreLimit.
     */
    public static final int WORKS = 30;
    public static final int QUOTES = 12;
    public static final int ACCESSORY = 3;
    public static final int CALLIGRAPHY_MEDIA = 3;
    public static final int LIBRARY_QUOTES = 30;
    public static final int FILTER_KIND_WORKS = 15;
    public static final int AUTHORS = 30;

    private LibrarySearchMembershipCap() {
    }

    public static final class Display<T> {
        public final List<T> items;
        public final boolean hasMoreBeyondCap;

        Display(List<T> items, boolean hasMoreBeyondCap) {
            this.items = items;
            this.hasMoreBeyondCap = hasMoreBeyondCap;
        }

        static <T> Display<T> empty() {
            return new Display<>(Collections.emptyList(), false);
        }
    }

    /**
     * Example: a non-member with 40 works and cap WORKS (30) gets 30 items with hasMore true; with
     * exactly 30 works the result is all 30 with hasMore false.
     */
    public static <T> Display<T> display(List<T> full, int cap, boolean member) {
        if (full == null || full.isEmpty()) {
            return Display.empty();
        }
        // A negative cap, such as -1 from moreLimit, means no limit.
        if (!showsUpsell(member) || cap < 0) {
            return new Display<>(new ArrayList<>(full), false);
        }
        if (full.size() <= cap) {
            return new Display<>(new ArrayList<>(full), false);
        }
        // Copies the sublist, so the result does not depend on later changes to full.
        List<T> capped = new ArrayList<>(full.subList(0, cap));
        return new Display<>(capped, true);
    }

    public static boolean showsUpsell(boolean member) {
        // The cap and the "more" button apply only to non-members.
        return !member;
    }

    /** 各类型「更多」的条数上限；其他类型返回 -1 */
    public static int moreLimit(String kindKey) {
        if ("quotes".equals(kindKey)) {
            return QUOTES;
        }
        if ("appreciation".equals(kindKey)
                || "translation".equals(kindKey)
                || "intro".equals(kindKey)
                || "annotation".equals(kindKey)) {
            return ACCESSORY;
        }
        return -1;
    }
}
