/*
 * Splits text into one entry per char, each holding its reading or null. A Han char first tries a
 * lexicon phrase starting at that position, whose syllables are spread across the phrase's chars.
 * Otherwise the char is converted alone by the jpinyin library with tone marks. Every other char
 * gets null.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.content.Context;
import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

final class PinyinTokenizer {
    private PinyinTokenizer() {
    }

    static List<PinyinChar> tokenize(Context context, String text) {
        List<PinyinChar> chars = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return chars;
        }

        int index = 0;
        while (index < text.length()) {
            char character = text.charAt(index);
            if (!isHanChar(character)) {
                chars.add(new PinyinChar(character, null));
                index++;
                continue;
            }

            PinyinLexicon.PhraseMatch phrase = PinyinLexicon.matchPhrase(context, text, index);
            if (phrase != null) {
                // A phrase covers several positions, so index jumps to its end; empty syllables
                // become null, like chars with no reading.
                for (int i = 0; i < phrase.phrase.length(); i++) {
                    chars.add(new PinyinChar(
                            phrase.phrase.charAt(i),
                            nullIfEmpty(phrase.syllables[i])));
                }
                index = phrase.end;
            } else {
                chars.add(new PinyinChar(character, toPinyinOrNull(String.valueOf(character))));
                index++;
            }
        }
        return chars;
    }

    static boolean isHanChar(char character) {
        // Checks a single UTF-16 unit, so a Han char outside the BMP arrives as surrogates and is
        // treated as non-Han.
        return Character.UnicodeScript.of(character) == Character.UnicodeScript.HAN;
    }

    private static String nullIfEmpty(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static String toPinyinOrNull(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            String raw = PinyinHelper.convertToPinyinString(text, "", PinyinFormat.WITH_TONE_MARK);
            // An empty result, one equal to the input, or an exception all count as no reading.
            if (TextUtils.isEmpty(raw) || raw.equals(text)) {
                return null;
            }
            return raw.toLowerCase();
        } catch (Exception ignored) {
            return null;
        }
    }

    static final class PinyinChar {
        final char character;
        final String pinyin;

        PinyinChar(char character, String pinyin) {
            this.character = character;
            this.pinyin = pinyin;
        }
    }
}
