/*
 * Holds a pronunciation evaluation result: score strings that default to "0", plus per-character
 * tips and word marks, with the nested types also Serializable.
 */
package com.daltetec.com.xichuangzhu.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ISE 评测结果。
 */
final class IseEvalResult implements Serializable {
    private static final long serialVersionUID = 1L;
    String total = "0";
    String integrity = "0";
    String fluency = "0";
    String accuracy = "0";
    String phone = "0";
    String tone = "0";
    final List<Tip> tips = new ArrayList<>();
    final List<WordMark> words = new ArrayList<>();

    static final class Tip implements Serializable {
        private static final long serialVersionUID = 1L;
        String character;
        String pinyin;
        boolean poor;
    }

    static final class WordMark implements Serializable {
        private static final long serialVersionUID = 1L;
        String character;
        String pinyin;
        boolean poor;
        boolean attention;
    }

    int totalInt() {
        return parseInt(total);
    }

    /**
     * Rounds and clamps any numeric string to 0 to 100: "87.6" gives 88, "120" gives 100, and null
     * or non-numeric text gives 0.
     */
    static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            double d = Double.parseDouble(value.trim());
            return Math.max(0, Math.min(100, (int) Math.round(d)));
        } catch (Exception ignore) {
            return 0;
        }
    }
}
