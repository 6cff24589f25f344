/*
 * Holds one mutable style choice: a mode from the MODE_ constants and an optional Boolean flag,
 * where null means no flag is set. copy and copyFrom transfer both fields, and sameAs compares
 * them.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

public final class StyleOverride {
    public static final int MODE_FIRST = 1;
    public static final int MODE_NONE = 0;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    public int kind = MODE_NONE;
    public Boolean flag;

    public StyleOverride() {
    }

    private static boolean equalsNullable(Boolean first, Boolean second) {
        return first == null ? second == null : first.equals(second);
    }

    public StyleOverride copy() {
        StyleOverride result = new StyleOverride();
        result.kind = this.kind;
        result.flag = this.flag;
        return result;
    }

    public void copyFrom(StyleOverride other) {
        // Null resets both fields to their defaults, MODE_NONE and a null flag.
        if (other == null) {
            kind = MODE_NONE;
            flag = null;
        } else {
            kind = other.kind;
            flag = other.flag;
        }
    }

    /**
     * Null counts as equal to an override still at its defaults, which matches the state that
     * copyFrom(null) produces.
     */
    public boolean sameAs(StyleOverride other) {
        if (other == null) {
            return kind == MODE_NONE && flag == null;
        }
        return kind == other.kind && equalsNullable(flag, other.flag);
    }
}
