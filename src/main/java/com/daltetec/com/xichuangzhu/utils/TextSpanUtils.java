/*
 * Builds styled or tagged text for comparing and highlighting strings. Regex matches become bold
 * or yellow-background spans, characters found in a given set get a yellow background, and listed
 * indexes turn red behind an enlarged prefix. The two colorDiff methods and findChineseIndexes
 * share one marking rule. Walking one string character by character, a character stays plain when
 * a two-character pair containing it also appears in the other string; otherwise it is marked. The
 * colorDiff methods wrap marked characters in an HTML font tag, and findChineseIndexes returns the
 * indexes of marked characters in the U+4E00 to U+9FA5 range. Smaller helpers find substring
 * offsets, test for ASCII alphanumerics and strip punctuation.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSpanUtils {

    /**
     * Every non-overlapping regex match gets its own bold span. An invalid pattern makes this
     * return null, not the unstyled text, so callers must check for null.
     */
    public static SpannableStringBuilder applyBoldToMatches(String text, String pattern) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(text);
            while (m.find()) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),m.start(),m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception exception){
            return null;
        }
        return spannableStringBuilder;
    }

    /**
     * The longer string is walked: original if it is strictly longer, otherwise target, so equal
     * lengths walk target. Each character is checked by pairs against the other string. Example
     * with color "red": original "ab", target "abc" walks "abc". At i=0, "ab" is found, so index 0
     * is plain. At i=1, "bc" is not in "ab" but "ab" is, so indexes 0 and 1 are plain. At i=2, the
     * last index, "bc" is missing, so it is colored. The result is ab<font color='red;'>c</font>.
     */
    public static String colorDiffChars(String original, String target, String color) {
        StringBuffer resultBuffer = new StringBuffer();
        // Each colored character gets its own opening tag and closing tag, so a run of colored
        // characters becomes a run of separate font elements.
        String stringColor = "<font color='" + color + ";'>";
        char[] chars1 = new char[original.length()];
        for (int i = 0; i < original.length(); i++) {
            chars1[i] = original.charAt(i);
        }
        char[] chars2 = new char[target.length()];
        for (int i = 0; i < target.length(); i++) {
            chars2[i] = target.charAt(i);
        }

        // coloredChars holds indices to color and plainChars holds indices to leave plain.
        // Every index of the walked string ends up in one of them, and coloredChars is checked first
        // when output is built.
        Map<Integer, Character> coloredChars = new HashMap<>();
        Map<Integer, Character> plainChars = new HashMap<>();
        if (original.length() > target.length()) {
            for (int i = 0; i < chars1.length; i++){
                // At the last index with at least three characters, it stays plain only if the
                // pair ending there exists in the other string. A one- or two-character walked
                // string keeps its last character plain unchecked. So original "xy" against target
                // "a" gives x colored and y plain.
                if (i == chars1.length - 1){
                    if (i > 1){
                        if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                            plainChars.put(i - 1, chars1[i - 1]);
                            plainChars.put(i, chars1[i]);
                        }else {
                            coloredChars.put(i, chars1[i]);
                        }
                    }else {
                        plainChars.put(i, chars1[i]);
                    }
                }else if (String.valueOf(chars2).contains(String.valueOf(chars1[i]) + String.valueOf(chars1[i + 1]))){
                    if (i > 1){
                        if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                            plainChars.put(i - 1, chars1[i - 1]);
                            plainChars.put(i, chars1[i]);
                        }
                    }else {
                        plainChars.put(i, chars1[i]);
                    }
                }else if (i > 0){
                    if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                        plainChars.put(i - 1, chars1[i - 1]);
                        plainChars.put(i, chars1[i]);
                    }else {
                        coloredChars.put(i, chars1[i]);
                    }
                }else {
                    coloredChars.put(i, chars1[i]);
                }
            }
        }else {

            // Same marking with the roles swapped: target is walked and its pairs are searched for
            // in original.
            for (int i = 0; i < chars2.length; i++){
                if (i == chars2.length - 1){
                    if (i > 1){
                        if (String.valueOf(chars1).contains(String.valueOf(chars2[i - 1]) + String.valueOf(chars2[i]))){
                            plainChars.put(i - 1, chars2[i - 1]);
                            plainChars.put(i, chars2[i]);
                        }else {
                            coloredChars.put(i, chars2[i]);
                        }
                    }else {
                        plainChars.put(i, chars2[i]);
                    }
                }else if (String.valueOf(chars1).contains(String.valueOf(chars2[i]) + String.valueOf(chars2[i + 1]))){
                    if (i > 1){
                        if (String.valueOf(chars1).contains(String.valueOf(chars2[i - 1]) + String.valueOf(chars2[i]))){
                            plainChars.put(i - 1, chars2[i - 1]);
                            plainChars.put(i, chars2[i]);
                        }
                    }else {
                        plainChars.put(i, chars2[i]);
                    }
                }else if (i > 0){
                    if (String.valueOf(chars1).contains(String.valueOf(chars2[i - 1]) + String.valueOf(chars2[i]))){
                        plainChars.put(i - 1, chars2[i - 1]);
                        plainChars.put(i, chars2[i]);
                    }else {
                        coloredChars.put(i, chars2[i]);
                    }
                }else {
                    coloredChars.put(i, chars2[i]);
                }
            }
        }

        // Output walks the same string the marking loop scanned, so the map indexes line up with
        // its characters.
        if (original.length() > target.length()) {
            for (int i = 0; i < chars1.length; i++) {
                if (coloredChars.get(i) != null) {
                    resultBuffer.append(stringColor);
                    resultBuffer.append(coloredChars.get(i));
                    resultBuffer.append("</font>");
                }else if (plainChars.get(i) != null){
                    resultBuffer.append(plainChars.get(i));
                }
            }
        }else if (original.length() <= target.length()){
            for (int i = 0; i < chars2.length; i++) {
                if (coloredChars.get(i) != null) {
                    resultBuffer.append(stringColor);
                    resultBuffer.append(coloredChars.get(i));
                    resultBuffer.append("</font>");
                }else if (plainChars.get(i) != null){
                    resultBuffer.append(plainChars.get(i));
                }
            }
        }
        return resultBuffer.toString();
    }

    /**
     * Uses the same marking rule as colorDiffChars but walks the shorter string and searches its
     * pairs in the longer one. The output loop runs over the longer length, but only indexes the
     * shorter string filled are present. The result is therefore the shorter string with its
     * unmatched characters colored. For example, original "abc" and target "ab" give plain "ab".
     */
    public static String colorDiffCharsReversed(String original, String target, String color) {
        StringBuffer resultBuffer = new StringBuffer();
        String stringColor = "<font color='" + color + ";'>";
        char[] chars1 = new char[original.length()];
        for (int i = 0; i < original.length(); i++) {
            chars1[i] = original.charAt(i);
        }
        char[] chars2 = new char[target.length()];
        for (int i = 0; i < target.length(); i++) {
            chars2[i] = target.charAt(i);
        }

        Map<Integer, Character> coloredChars = new HashMap<>();
        Map<Integer, Character> plainChars = new HashMap<>();
        if (original.length() > target.length()) {
            for (int i = 0; i < chars2.length; i++){
                if (i == chars2.length - 1){
                    if (i > 1){
                        if (String.valueOf(chars1).contains(String.valueOf(chars2[i - 1]) + String.valueOf(chars2[i]))){
                            plainChars.put(i - 1, chars2[i - 1]);
                            plainChars.put(i, chars2[i]);
                        }else {
                            coloredChars.put(i, chars2[i]);
                        }
                    }else {
                        plainChars.put(i, chars2[i]);
                    }
                }else if (String.valueOf(chars1).contains(String.valueOf(chars2[i]) + String.valueOf(chars2[i + 1]))){
                    if (i > 1){
                        if (String.valueOf(chars1).contains(String.valueOf(chars2[i - 1]) + String.valueOf(chars2[i]))){
                            plainChars.put(i - 1, chars2[i - 1]);
                            plainChars.put(i, chars2[i]);
                        }
                    }else {
                        plainChars.put(i, chars2[i]);
                    }
                }else if (i > 0){
                    if (String.valueOf(chars1).contains(String.valueOf(chars2[i - 1]) + String.valueOf(chars2[i]))){
                        plainChars.put(i - 1, chars2[i - 1]);
                        plainChars.put(i, chars2[i]);
                    }else {
                        coloredChars.put(i, chars2[i]);
                    }
                }else {
                    coloredChars.put(i, chars2[i]);
                }
            }
        }else {
            for (int i = 0; i < chars1.length; i++){
                if (i == chars1.length - 1){
                    if (i > 1){
                        if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                            plainChars.put(i - 1, chars1[i - 1]);
                            plainChars.put(i, chars1[i]);
                        }else {
                            coloredChars.put(i, chars1[i]);
                        }
                    }else {
                        plainChars.put(i, chars1[i]);
                    }
                }else if (String.valueOf(chars2).contains(String.valueOf(chars1[i]) + String.valueOf(chars1[i + 1]))){
                    if (i > 1){
                        if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                            plainChars.put(i - 1, chars1[i - 1]);
                            plainChars.put(i, chars1[i]);
                        }
                    }else {
                        plainChars.put(i, chars1[i]);
                    }
                }else if (i > 0){
                    if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                        plainChars.put(i - 1, chars1[i - 1]);
                        plainChars.put(i, chars1[i]);
                    }else {
                        coloredChars.put(i, chars1[i]);
                    }
                }else {
                    coloredChars.put(i, chars1[i]);
                }
            }
        }

        // Indexes past the end of the walked string have no map entry and add nothing.
        if (original.length() > target.length()) {
            for (int i = 0; i < chars1.length; i++) {
                if (coloredChars.get(i) != null) {
                    resultBuffer.append(stringColor);
                    resultBuffer.append(coloredChars.get(i));
                    resultBuffer.append("</font>");
                }else if (plainChars.get(i) != null){
                    resultBuffer.append(plainChars.get(i));
                }
            }
        }else if (original.length() <= target.length()){
            for (int i = 0; i < chars2.length; i++) {
                if (coloredChars.get(i) != null) {
                    resultBuffer.append(stringColor);
                    resultBuffer.append(coloredChars.get(i));
                    resultBuffer.append("</font>");
                }else if (plainChars.get(i) != null){
                    resultBuffer.append(plainChars.get(i));
                }
            }
        }
        return resultBuffer.toString();
    }

    /**
     * Returns the start offset of each non-overlapping occurrence, left to right. For example,
     * "abab" with "ab" gives [0, 2], and "aaa" with "aa" gives only [0]. An empty target returns
     * an empty list, because the guard stops the loop that an always-found empty string would
     * never end. A null argument is caught and yields the list built so far.
     */
    public static List<Integer> findAllIndexes(String content, String target) {
        List<Integer> indexes = new ArrayList<>();
        try {
            int totalLength = 0;
            while (!target.isEmpty() && content.indexOf(target) != -1) {
                // totalLength counts the characters consumed up to the end of this match in the
                // original content. Subtracting the target length gives the match start, even
                // though content itself is cut down after each match.
                totalLength = totalLength + content.substring(0, content.indexOf(target) + target.length()).length();
                indexes.add(totalLength - target.length());
                content = content.substring(content.indexOf(target) + target.length());
            }
        }catch (Exception ex){
        }
        return indexes;
    }

    /**
     * Always walks original against target, whatever their lengths, with the colorDiffChars
     * marking rule. Only colored indexes whose character is in the U+4E00 to U+9FA5 range are
     * returned, so unmatched Latin letters or punctuation are left out.
     */
    public static List<Integer> findChineseIndexes(String original, String target) {
        //1 标记不同
        char[] chars1 = new char[original.length()];
        for (int i = 0; i < original.length(); i++) {
            chars1[i] = original.charAt(i);
        }
        char[] chars2 = new char[target.length()];
        for (int i = 0; i < target.length(); i++) {
            chars2[i] = target.charAt(i);
        }
        Map<Integer, Character> coloredChars = new HashMap<>();
        Map<Integer, Character> plainChars = new HashMap<>();
        for (int i = 0; i < chars1.length; i++) {
            if (i == chars1.length - 1){
                if (i > 1){
                    if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                        plainChars.put(i - 1, chars1[i - 1]);
                        plainChars.put(i, chars1[i]);
                    }else {
                        coloredChars.put(i, chars1[i]);
                    }
                }else {
                    plainChars.put(i, chars1[i]);
                }
            }else if (String.valueOf(chars2).contains(String.valueOf(chars1[i]) + String.valueOf(chars1[i + 1]))){
                if (i > 1){
                    if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                        plainChars.put(i - 1, chars1[i - 1]);
                        plainChars.put(i, chars1[i]);
                    }
                }else {
                    plainChars.put(i, chars1[i]);
                }
            }else if (i > 0){
                if (String.valueOf(chars2).contains(String.valueOf(chars1[i - 1]) + String.valueOf(chars1[i]))){
                    plainChars.put(i - 1, chars1[i - 1]);
                    plainChars.put(i, chars1[i]);
                }else {
                    coloredChars.put(i, chars1[i]);
                }
            }else {
                coloredChars.put(i, chars1[i]);
            }
        }
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < chars1.length; i++) {
            if (coloredChars.get(i) != null) {
                if (isChineseChar(coloredChars.get(i))) {
                    indexList.add(i);
                }

            } else {
                plainChars.get(i);
            }
        }
        return indexList;
    }

    /**
     * size is the end index of the enlarged prefix, not a font size. The first size characters get
     * a fixed 22dip span. Each listed index gets a one-character red span. A bad index or size
     * throws inside setSpan, and the exception is printed; spans set before the failure remain.
     */
    public static SpannableStringBuilder applySizeAndRedSpans(String text, List<Integer> redIndexList, int size) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        try {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(22, true);
            spannable.setSpan(sizeSpan, 0, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (int i = 0; i < redIndexList.size(); i++) {
                LogUtils.e("i--"+String.valueOf(redIndexList.get(i)));
                spannable.setSpan(new ForegroundColorSpan(Color.RED), redIndexList.get(i), redIndexList.get(i) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return spannable;
    }

    /**
     * Works like applyBoldToMatches with a yellow background, except that an invalid pattern
     * returns the unstyled text instead of null.
     */
    public static SpannableStringBuilder applyBackgroundToMatches(String text, String pattern) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(text);

            while (m.find()) {
                BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(Color.YELLOW);
                spannableStringBuilder.setSpan(bgColorSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception exception){

        }
        return spannableStringBuilder;
    }

    public static SpannableStringBuilder highlightSharedChars(String text, String sharedChars) {
        // Null text is treated as empty, so the method always returns a builder.
        text = text == null ? "" : text;

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(sharedChars)) {
            for (int i = 0; i < text.length(); i++) {
                char currentChar = text.charAt(i);
                // Each character of text found anywhere in sharedChars gets its own one-character
                // yellow span. The order and repeats within sharedChars have no effect. For
                // example, text "春风" with "风雨" highlights only index 1.
                if (sharedChars.indexOf(currentChar) >= 0) {
                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.YELLOW);
                    spannable.setSpan(backgroundColorSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannable;
    }

    /**
     * The check is an inclusive char range from U+4E00 to U+9FA5; anything outside it, including
     * full-width punctuation, returns false.
     */
    private static boolean isChineseChar(char c) {

        return c >= 0x4e00 && c <= 0x9fa5;

    }

    private boolean containsChinese(String s) {
        // Null returns false; otherwise the method returns true at the first character inside the
        // range.
        if (s == null)
            return false;
        for (char c : s.toCharArray()) {
            if (isChineseChar(c))
                return true;// 有一个中文字符就返回
        }
        return false;
    }

    // 判断是否字母数字
    public static boolean isAlphanumeric(String str) {
        // Null or empty input returns false. matches requires the whole string to be ASCII letters
        // or digits, so "abc1" is true while "ab c" and full-width digits are false.
        if (TextUtils.isEmpty(str)) return false;
        // ^[A-Z0-9a-z]+$
        String pattern = "^[A-Z0-9a-z]+$";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(str);
        return matcher.matches();
    }

    public static String removePunctuation(String text) {
        String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】《》·‘；：”“’。，、？『「」』|-]"; // 标点符号的正则表达式
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        // A character class matches one character at a time, so a multi-character mark like …… is
        // removed piece by piece. Spaces are not in the class and stay.
        return m.replaceAll("");
    }
}
