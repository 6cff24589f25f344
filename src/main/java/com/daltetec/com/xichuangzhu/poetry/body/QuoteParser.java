package com.daltetec.com.xichuangzhu.poetry.body;

import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析诗句/词句后的注释内容，并在正文里定位注释词。
 */
public final class QuoteParser {

    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_SOURCED = 1;
    public static final int TYPE_ALIAS = 2;
    public static final int TYPE_RELATED = 3;

    private static final Pattern WORK_TITLE_PATTERN =
            Pattern.compile("[一或又]作\\s*[“\"「『‘']([^”\"」』'’]{1,12})[”\"」』'’]");

    private static final Pattern AUTHOR_WORK_PATTERN =
            Pattern.compile("([^，。；：\\s]{1,2})[，,]?\\s*[一或又]作\\s*[“\"「『‘']([^”\"」』'’]{1,12})[”\"」』'’]");

    private static final Pattern PINYIN_PATTERN = Pattern.compile(
            "[（(]\\s*[a-zA-ZüÜvV" +
                    "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜńňǹḿ" +
                    "]+[\\u4e00-\\u9fff]*\\s*[）)]"
    );

    private static final String CIRCLED_NUMBERS = "①②③④⑤⑥⑦⑧⑨⑩⑪⑫⑬⑭⑮⑯⑰⑱⑲⑳";

    public static final class AnnotationItem {
        public final String title;
        public final String content;
        public final String source;
        public final String extra;
        public final int type;
        public final boolean flag;
        /** 标题中拼音注音前的词（见 extractAuthor），用于别名匹配 */
        public final String author;

        AnnotationItem(String title, String content) {
            this(title, content, null, null, 0, false);
        }

        AnnotationItem(String title, String content, String source, String extra) {
            this(title, content, source, extra, TextUtils.isEmpty(source) && TextUtils.isEmpty(extra) ? 0 : 1, false);
        }

        AnnotationItem(String title, String content, String source, String extra, int type) {
            this(title, content, source, extra, type, false);
        }

        AnnotationItem(String title, String content, String source, String extra, int type, boolean flag) {
            this(title, content, source, extra, type, flag, extractAuthor(title));
        }

        AnnotationItem(String title, String content, String source, String extra, int type, boolean flag, String author) {
            this.title = normalizeText(title);
            this.content = content;
            this.source = source;
            this.extra = extra;
            this.type = type;
            this.flag = flag;
            this.author = author != null && !TextUtils.isEmpty(author) ? author : extractAuthor(title);
        }

        AnnotationItem copyWith(String source, String extra) {
            return copyWith(source, extra, false);
        }

        AnnotationItem copyWith(String source, String extra, boolean flag) {
            return new AnnotationItem(title, content, source, extra, 1, flag, author);
        }

        AnnotationItem withType(int type) {
            return new AnnotationItem(title, content, source, extra, type, this.flag, author);
        }
    }

    /** 标题形如「词（拼音）释义」时返回拼音前的词，否则返回空串 */
    static String extractAuthor(String title) {
        if (TextUtils.isEmpty(title)) return "";
        String t = title.trim();
        Matcher m = PINYIN_PATTERN.matcher(t);
        if (!m.find()) return "";
        String beforePinyin = normalize(t.substring(0, m.start()));
        String afterPinyin = normalize(t.substring(m.end()));
        if (TextUtils.isEmpty(beforePinyin) || TextUtils.isEmpty(afterPinyin)) return "";
        return beforePinyin;
    }

    /** 返回与 title 互为别名的注释标题列表 */
    public static List<String> findAliases(String title, List<AnnotationItem> items) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(title) || items == null) return result;
        String t = normalize(title);
        if (TextUtils.isEmpty(t)) return result;
        Set<String> normalizedSeen = new LinkedHashSet<>();
        for (AnnotationItem item : items) {
            if (item == null) {
                continue;
            }
            String currentTitle = normalize(item.title);
            if (t.equals(currentTitle) && !TextUtils.isEmpty(item.author) && !t.equals(item.author)
                    && normalizedSeen.add(item.author)) {
                result.add(item.author);
            }
            if (isAliasOf(item, t, items) && normalizedSeen.add(currentTitle)) {
                result.add(currentTitle);
            }
        }
        return result;
    }

    /** 跳过空格后若是逗号或冒号，返回其后的位置，否则返回 -1 */
    private static int skipSeparator(String s, int from) {
        int i = from;
        while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\t')) i++;
        if (i >= s.length()) return -1;
        char c = s.charAt(i);
        if ("，,：:".indexOf(c) >= 0) return i + 1;
        return -1;
    }

    /** 找冒号位置（支持半角:和全角：），无返回-1 */
    private static int indexOfColon(String s) {
        int a = s.indexOf('：');
        int b = s.indexOf(':');
        if (a < 0) return b;
        if (b < 0) return a;
        return Math.min(a, b);
    }

    private static String stripEdgePunctuation(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        int start = trimStart(text, 0, text.length());
        return text.substring(
                start,
                trimEnd(text, start, text.length()));
    }

    private static String stripListNumbering(String text) {
        if (text == null) {
            return "";
        }

        String result = text.trim()
                .replace('\u3000', ' ')
                .replace('\u00A0', ' ')
                .trim();

        result = result.replaceFirst(
                "^[\\[［]"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[0-9０-９零〇一二三四五六七八九十百]+"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[\\]］]"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[.、．·•｡。]?"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );

        result = result.replaceFirst(
                "^〔"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[0-9０-９零〇一二三四五六七八九十百]+"
                        + "[\\s\\u3000\\u00A0]*"
                        + "〕"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[.、．·•｡。]?"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );

        result = result.replaceFirst(
                "^[（(﹙]"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[0-9０-９零〇一二三四五六七八九十百]+"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[）)﹚]"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[.、．·•｡。]?"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );

        result = result.replaceFirst(
                "^【"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[0-9０-９零〇一二三四五六七八九十百]+"
                        + "[\\s\\u3000\\u00A0]*"
                        + "】"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[.、．·•｡。]?"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );

        result = result.replaceFirst(
                "^[「『]"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[0-9０-９零〇一二三四五六七八九十百]+"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[」』]"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[.、．·•｡。]?"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );


        result = result.replaceFirst(
                "^"
                        + "[0-9０-９零〇一二三四五六七八九十百]+"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[.、．·•｡。]"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );


        result = result.replaceFirst(
                "^[①②③④⑤⑥⑦⑧⑨⑩⑪⑫⑬⑭⑮⑯⑰⑱⑲⑳]"
                        + "[\\s\\u3000\\u00A0]*"
                        + "[.、．·•｡。]?"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );


        result = result.replaceFirst(
                "^[-–—•·．。]+"
                        + "[\\s\\u3000\\u00A0]*",
                ""
        );

        result = result.replace('\u3000', ' ');

        return result.trim();
    }

    private static boolean isSingleCharDiff(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) return false;
        if (a.length() != b.length()) return false;
        if (a.length() < 3) return a.equals(b);
        int diff = 0;
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) != b.charAt(i) && ++diff > 1) {
                return false;
            }
        }
        return diff <= 1;
    }

    static boolean isAliasOf(AnnotationItem alias, String currentTitle, List<AnnotationItem> items) {
        String aliasTitle = normalize(alias == null ? null : alias.title);
        String current = normalize(currentTitle);
        if (TextUtils.isEmpty(aliasTitle) || TextUtils.isEmpty(current) || aliasTitle.equals(current)) {
            return false;
        }

        if (!current.contains(aliasTitle)) {
            return false;
        }
        if (aliasTitle.length() >= 2) {
            return true;
        }
        if (items == null) {
            return false;
        }
        // 单字标题只有在某条注释以 current 为标题、以它为拼音前词时才算别名
        for (AnnotationItem other : items) {
            if (other != null && current.equals(normalize(other.title)) && aliasTitle.equals(other.author)) {
                return true;
            }
        }
        return false;
    }

    private static char closingBracket(char open) {
        if (open == '【') return '】';
        if (open == '〔') return '〕';
        if (open == '[') return ']';
        if (open == '［') return '］';
        return '\0';
    }

    /** 括号标题识别：【词】/〔词〕/[词] 后接内容，纯数字编号不算 */
    private static AnnotationItem parseBracketed(String line) {
        if (line.length() < 3) return null;
        char open = line.charAt(0);
        char close = closingBracket(open);
        if (close == '\0') return null;
        int end = line.indexOf(close, 1);
        if (end <= 1) return null;
        String index = line.substring(1, end);
        String content = line.substring(end + 1).trim();
        if (content.startsWith("：") || content.startsWith(":")) content = content.substring(1).trim();
        if (TextUtils.isEmpty(normalize(index)) || TextUtils.isEmpty(content) || isNumberOnly(index)) return null;
        return new AnnotationItem(index, content);
    }

    private static boolean isSquareNumberBracket(String source, int from) {
        return isNumberBracket(source, from, '[');
    }

    private static boolean isNumberBracket(String source, int from, char open) {
        char close = closingBracket(open);
        if (close == '\0') return false;
        int end = source.indexOf(close, from + 1);
        if (end <= from + 1 || end - from > 6) return false;
        for (int i = from + 1; i < end; i++) {
            char c = source.charAt(i);
            if (c == ' ' || c == '\t' || c == '　' || c == '\u00A0') continue;
            if ((c >= '0' && c <= '9') || (c >= '０' && c <= '９')) continue;
            if ("零〇一二三四五六七八九十百".indexOf(c) >= 0) continue;
            return false;
        }
        return true;
    }

    private static boolean isNumberOnly(String title) {
        String normalized = normalize(title);
        return TextUtils.isEmpty(normalized) || normalized.matches("[0-9０-９零〇一二三四五六七八九十百]+");
    }

    private static String normalize(String title) {
        if (title == null) return "";
        String value = PINYIN_PATTERN.matcher(title.trim()).replaceAll("");
        value = value.replace('\u3000', ' ')
                    .replace('\u00A0', ' ')
                    .trim();
        return stripEdgePunctuation(
                value.replaceAll("^[“\"『「]+|[”\"』」]+$", "")).trim();
    }

    private static List<String> aliasesOf(AnnotationItem item) {
        Set<String> values = new LinkedHashSet<>();
        String title = normalize(item.title);
        if (!TextUtils.isEmpty(title)) values.add(title);
        if (!TextUtils.isEmpty(item.author)) values.add(item.author);
        String content = item.content == null ? "" : item.content;
        Matcher authorMatcher = AUTHOR_WORK_PATTERN.matcher(content);
        while (authorMatcher.find()) {
            String prefix = authorMatcher.group(1);
            String work = normalize(authorMatcher.group(2));
            if (TextUtils.isEmpty(work)) continue;
            values.add(work);
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(prefix) && title.contains(prefix)) {
                values.add(title.replace(prefix, work));
            }
        }
        Matcher workMatcher = WORK_TITLE_PATTERN.matcher(content);
        while (workMatcher.find()) {
            String work = normalize(workMatcher.group(1));
            if (TextUtils.isEmpty(work)) continue;
            values.add(work);
            if (!TextUtils.isEmpty(title) && work.length() == 1 && title.length() > 1) {
                values.add(title.substring(0, title.length() - 1) + work);
            }
        }
        values.remove("");
        return new ArrayList<>(values);
    }

    private static int maxAliasLength(AnnotationItem item) {
        int max = 0;
        for (String alias : aliasesOf(item)) {
            if (alias.length() > max) max = alias.length();
        }
        return max;
    }

    public static int trimStart(String text, int start, int limit) {

        if (TextUtils.isEmpty(text) || start < 0) {
            return start;
        }

        int end = Math.min(limit, text.length());
        int index = start;

        while (index < end
                && isPunctuation(text.charAt(index))) {
            index++;
        }

        return index;
    }

    public static int trimEnd(String text, int start, int end) {

        if (TextUtils.isEmpty(text) || end <= start) {
            return end;
        }

        int limit = Math.min(end, text.length());
        int index = limit;

        while (index > start
                && isPunctuation(text.charAt(index - 1))) {
            index--;
        }

        return index;
    }

    public static boolean isPunctuation(char ch) {
        int type = Character.getType(ch);
        if (type == Character.DASH_PUNCTUATION
                || type == Character.START_PUNCTUATION
                || type == Character.END_PUNCTUATION
                || type == Character.CONNECTOR_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION
                || type == Character.FINAL_QUOTE_PUNCTUATION) {
            return true;
        }

        return "。．.，,、；;：:？?！!…—–-·•《》〈〉「」『』\"'（）()[]【】".indexOf(ch) >= 0;
    }

    private static String normalizeText(String text) {
        return normalize(text);
    }

    public static final class AnnotationRange {
        public final int start;
        public final int end;
        public final AnnotationItem item;

        AnnotationRange(int start, int end, AnnotationItem item) {
            this.start = start;
            this.end = end;
            this.item = item;
        }
    }

    private QuoteParser() {
    }

    private static String insertLineBreaks(String text) {
        String source = text.replace("\r", "");
        if (source.indexOf('<') >= 0 && source.indexOf('>') > source.indexOf('<')) {
            source = Html.fromHtml(source).toString();
        }
        StringBuilder out = new StringBuilder(source.length() + 16);
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (CIRCLED_NUMBERS.indexOf(c) >= 0
                    && out.length() > 0
                    && out.charAt(out.length() - 1) != '\n') {
                out.append('\n');
            }
            if (isOpenBracket(c) && isNumberBracket(source, i, c) && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                out.append('\n');
            }
            out.append(c);
        }
        return out.toString();
    }

    private static boolean isOpenBracket(char c) {
        return c == '[' || c == '［' || c == '〔' || c == '【';
    }

    public static List<AnnotationItem> parseItems(String text) {
        List<AnnotationItem> result = new ArrayList<>();

        if (TextUtils.isEmpty(text)) {
            return result;
        }

        String[] lines = insertLineBreaks(text).split("\n");

        AnnotationItem lastItem = null;

        for (String rawLine : lines) {

            String trimmedLine = rawLine == null
                    ? ""
                    : rawLine.trim();

            String cleanedLine = stripListNumbering(
                    trimmedLine
            );

            if (TextUtils.isEmpty(cleanedLine)) {
                continue;
            }

            boolean allowComma =
                    !trimmedLine.equals(cleanedLine);

            AnnotationItem item =
                    parseLineOptional(
                            cleanedLine,
                            allowComma
                    );

            if (item != null) {
                result.add(item);
                lastItem = item;
                continue;
            }

            if (lastItem != null) {
                AnnotationItem merged =
                        new AnnotationItem(
                                lastItem.title,
                                lastItem.content + "\n" + cleanedLine,
                                lastItem.source,
                                lastItem.extra,
                                lastItem.type,
                                lastItem.flag,
                                lastItem.author
                        );

                result.set(result.size() - 1, merged);
                lastItem = merged;
            }
        }

        return result;
    }

    private static AnnotationItem parseLine(String line) {
        return parseLineOptional(line, false);
    }

    /** 依次按括号标题、冒号、拼音注音及逗号格式解析一行 */
    private static AnnotationItem parseLineOptional(
            String line,
            boolean applyCommaFallback
    ) {
        AnnotationItem parsed = parseBracketed(line);
        if (parsed != null) {
            return parsed;
        }

        int colon = indexOfColon(line);
        if (colon <= 0 || colon >= line.length() - 1) {
            return parseFallback(line, applyCommaFallback);
        }

        String title = line.substring(0, colon);
        String content = line.substring(colon + 1).trim();
        if (TextUtils.isEmpty(normalize(title))
                || TextUtils.isEmpty(content)
                || isNumberOnly(title)) {
            return parseFallback(line, applyCommaFallback);
        }

        return new AnnotationItem(title, content);
    }

    private static AnnotationItem parseFallback(
            String line,
            boolean applyCommaFallback
    ) {
        Matcher pinyinMatcher = PINYIN_PATTERN.matcher(line);
        if (pinyinMatcher.find() && pinyinMatcher.start() > 0) {
            int next = skipSeparator(line, pinyinMatcher.end());
            if (next > pinyinMatcher.end()) {
                String title = line.substring(0, pinyinMatcher.end());
                String content = line.substring(next).trim();
                if (!TextUtils.isEmpty(normalize(title))
                        && !TextUtils.isEmpty(content)) {
                    return new AnnotationItem(title, content);
                }
            }
        }

        if (!applyCommaFallback) {
            return null;
        }

        int comma = indexOfComma(line);
        if (comma <= 0 || comma > 8 || comma >= line.length() - 1) {
            return null;
        }

        String title = line.substring(0, comma);
        String content = line.substring(comma + 1).trim();
        String normalized = normalize(title);
        return normalized.length() >= 1
                && normalized.length() <= 4
                && !TextUtils.isEmpty(content)
                ? new AnnotationItem(title, content)
                : null;
    }

    /** 找逗号（含逗号，,）位置，无返回 -1 */
    private static int indexOfComma(String s) {
        int a = s.indexOf('，');
        int b = s.indexOf(',');
        if (a < 0) return b;
        if (b < 0) return a;
        return Math.min(a, b);
    }

    public static List<AnnotationRange> annotate(
            String text,
            List<AnnotationItem> items) {
        List<AnnotationRange> ranges = new ArrayList<>();
        if (TextUtils.isEmpty(text) || items == null || items.isEmpty()) {
            return ranges;
        }

        List<AnnotationItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<AnnotationItem>() {
            @Override
            public int compare(AnnotationItem left, AnnotationItem right) {
                return aliasLength(right) - aliasLength(left);
            }
        });

        boolean[] used = new boolean[text.length()];
        for (AnnotationItem item : sorted) {
            if (isNumberOnly(item.title)) continue;

            List<String> aliases = aliasesOf(item);
            Collections.sort(aliases, new Comparator<String>() {
                @Override
                public int compare(String left, String right) {
                    return right.length() - left.length();
                }
            });


            for (String alias : aliases) {
                int search = 0;
                while (search < text.length()) {
                    int start = findAlias(text, alias, search);
                    if (start < 0) break;
                    int end = start + alias.length();


                    int trimmedStart =
                            trimStart(
                                    text,
                                    start,
                                    end
                            );

                    int trimmedEnd =
                            trimEnd(
                                    text,
                                    trimmedStart,
                                    end
                            );

                    if (trimmedStart >= trimmedEnd) {
                        search = start + 1;
                        continue;
                    }

                    if (!isMarked(
                            used,
                            trimmedStart,
                            trimmedEnd)) {

                        ranges.add(
                                new AnnotationRange(
                                        trimmedStart,
                                        trimmedEnd,
                                        item));

                        markRange(
                                used,
                                trimmedStart,
                                trimmedEnd);
                    }

                    search = start + 1;
                }
            }
        }

        Collections.sort(ranges, new Comparator<AnnotationRange>() {
            @Override
            public int compare(AnnotationRange left, AnnotationRange right) {
                return left.start - right.start;
            }
        });
        return ranges;
    }

    private static int aliasLength(AnnotationItem item) {
        return maxAliasLength(item);
    }

    private static int findAlias(String text, String alias, int from) {
        int exact = text.indexOf(alias, from);
        if (exact >= 0) return exact;
        if (alias.length() < 3) return -1;
        return fuzzyIndexOf(text, alias, from);
    }

    /** 查找恰好有一个字不同的位置，无返回 -1 */
    private static int fuzzyIndexOf(String text, String alias, int from) {
        int n = alias.length();
        int limit = text.length() - n;
        for (int start = Math.max(0, from); start <= limit; start++) {
            int diff = 0;
            for (int i = 0; i < n; i++) {
                if (text.charAt(start + i) != alias.charAt(i) && ++diff > 1) {
                    break;
                }
            }
            if (diff == 1) return start;
        }
        return -1;
    }

    private static boolean isMarked(boolean[] used, int start, int end) {
        for (int i = start; i < end && i < used.length; i++) {
            if (used[i]) return true;
        }
        return false;
    }

    private static void markRange(boolean[] used, int start, int end) {
        for (int i = start; i < end && i < used.length; i++) {
            used[i] = true;
        }
    }

    private static boolean isRelated(AnnotationItem item, String text, AnnotationItem type, List<AnnotationItem> all) {
        if (item == type) return true;
        List<String> aliases = aliasesOf(item);
        String current = normalize(text);
        String currentTitle = normalize(item.title);
        if (!TextUtils.isEmpty(current) && (aliases.contains(current) || current.equals(currentTitle))) return true;
        if (type != null && !TextUtils.isEmpty(type.title) && (aliases.contains(normalize(type.title)) || currentTitle.equals(normalize(type.title)))) {
            return true;
        }
        if (isAliasOf(item, current, all)) return true;
        if (!TextUtils.isEmpty(current)) {
            for (String alias : aliases) {
                if (isSingleCharDiff(alias, current)) return true;
            }
        }
        return false;
    }

    public static List<AnnotationItem> relatedItems(String key, AnnotationItem target, List<AnnotationItem> items) {
        List<AnnotationItem> related = new ArrayList<>();
        if (items == null) return related;
        Set<String> seen = new LinkedHashSet<>();

        String normalizedKey = normalize(key);
        for (AnnotationItem item : items) {
            if (item == null) {
                continue;
            }
            if (!isRelated(
                    item,
                    normalizedKey,
                    target,
                    items)) {
                continue;
            }
            String id =
                    item.type
                            + "\u0000"
                            + (TextUtils.isEmpty(item.source)
                            ? ""
                            : item.source)
                            + "\u0000"
                            + normalize(item.title)
                            + "\u0000"
                            + (item.content == null
                            ? ""
                            : item.content.trim());
            if (seen.add(id))
                related.add(item);
        }
        return related;
    }

}
