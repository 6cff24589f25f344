/*
 * Turns a Works record's raw text into a title, an author, a combined dynasty-and-author label and
 * a styled CharSequence body for display. It also offers helpers that split text into labelled
 * sections and find which section a paragraph belongs to. parse, parseWithOptions and parseText
 * all lead to build, which normalizes the text and takes title and author from the Works fields
 * first and from the opening lines second. build then renders the remaining lines either paragraph
 * by paragraph (poem mode) or by the work's layout (plain mode). Both renderers stop at the first
 * label that classifySection recognises, and the same keyword check drives splitSections,
 * categoryBefore, excerptAround and inferCategory.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作品原文解析：提取标题、作者，并生成带排版样式的正文。
 */
public final class ParsedWorks {

    /**
     * Marker characters: an asterisk separates title from author, and a hash or at sign starts a
     * trailing annotation that cutAnnotation cuts off; cleanLine deletes the full-width forms
     * outright.
     */
    private static final char FULLWIDTH_ASTERISK = '\uFF0A';
    private static final char FULLWIDTH_HASH = '\uFF03';
    private static final char FULLWIDTH_AT = '\uFF20';
    /** 上标数字与带圈数字的字符类 */
    private static final String SUPERSCRIPT_PATTERN =
            "[\\u00B2\\u00B3\\u00B9\\u2070\\u2074-\\u2079\\u2460-\\u249B\\u24EA-\\u24FE\\u2776-\\u2793\\u3220-\\u3229\\u3251-\\u325F\\u3280-\\u3289\\u32B1-\\u32BF]";
    /**
     * Relative text size that applySuperscriptScale gives each inline footnote marker.
     */
    private static final float SMALL_SCALE = 0.72f;
    /**
     * Passed to AdjustableLineHeightSpan as a ratio of the font ascent, not as pixels; with an
     * ascent of 20 it adds round(20 * 1.5) = 30 above a label's first line, while NO_SPACING adds
     * nothing below.
     */
    private static final float HEADING_SPACING = 1.5f;
    private static final float NO_SPACING = 0f;
    private static final float CENTER_SPACING = 1.5f;
    private static final float NO_EXTRA_SPACING = 0f;
    /**
     * Default first-line indent in pixels, used by buildPlainLines and by parse; poem mode takes
     * its own indentPx instead.
     */
    private static final int INDENT_PX = 90;

    /**
     * Matches a leading chapter heading: 第, then 1 to 12 numerals or spaces, then one of 章节回集卷;
     * the ^ anchor limits even find() to the start of the string.
     */
    private static final Pattern CHAPTER_HEADING_PATTERN =
            Pattern.compile("^第[0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟\\s]{1,12}[章节回集卷]");

    /**
     * Whole-line bracketed label with 1 to 16 inner characters, for example 【注释】.
     */
    private static final Pattern BRACKET_TITLE_PATTERN =
            Pattern.compile("^[【\\[『「][^】\\]』」]{1,16}[】\\]』」]$");

    /**
     * The same bracketed label, but as a prefix only, so body text may follow it on the same line.
     */
    private static final Pattern BRACKET_PREFIX_PATTERN =
            Pattern.compile("^[【\\[『「][^】\\]』」]{1,16}[】\\]』」]");

    /**
     * Whole-string sequel markers: 其 followed by Chinese numerals, or 又一首.
     */
    private static final Pattern OTHER_POEM_PATTERN =
            Pattern.compile("^其[一二三四五六七八九十百零〇两貳贰]+$|^又一首$");

    /**
     * Sequel marker followed by a separator or whitespace; group 1 holds the marker without the
     * separator, so "其二、春来" gives the prefix 其二 and leaves 春来 after the match.
     */
    private static final Pattern NUMBERED_PREFIX_PATTERN =
            Pattern.compile("^(其[一二三四五六七八九十百零〇两貳贰]+|又一首)(?:[、.．:：]\\s*|\\s+)");

    /**
     * A line made only of a note marker: a 1 to 4 digit number (ASCII, full-width or Chinese)
     * inside one of several bracket styles, or a single superscript or circled character. Poem
     * mode holds such lines back and joins them to the next line.
     */
    private static final Pattern NUMBERED_NOTE_PATTERN = Pattern.compile(
            "^[\\(（\\uFE59\\[［「『【〔][\\s\\u00A0\\u3000]*[0-9零〇一二三四五六七八九十百０-９]{1,4}"
                    + "[\\s\\u00A0\\u3000]*[\\)）\\uFE5A\\]］」』】〕]$"
                    + "|^[\\u00B2\\u00B3\\u00B9\\u2070\\u2074-\\u2079\\u2460-\\u249B\\u24EA-\\u24FE\\u2776-\\u2793\\u3220-\\u3229\\u3251-\\u325F\\u3280-\\u3289\\u32B1-\\u32BF]$");

    /**
     * Inline footnote markers anywhere in text: a 1 or 2 digit number in round, square, lenticular
     * or corner brackets, or a single superscript character; each match is shrunk by
     * applySuperscriptScale.
     */
    private static final Pattern FOOTNOTE_MARKER_PATTERN = Pattern.compile(
            "[\\(（\\uFE59\\[［〔【][\\s\\u00A0\\u3000]*[0-9０-９一二三四五六七八九十零〇]{1,2}"
                    + "[\\s\\u00A0\\u3000]*[\\)）\\uFE5A\\]］〕】]"
                    + "|[「『][\\s\\u00A0\\u3000]*[0-9０-９一二三四五六七八九十零〇]{1,2}"
                    + "[\\s\\u00A0\\u3000]*[」』]"
                    + "|[\\u00B2\\u00B3\\u00B9\\u2070\\u2074-\\u2079\\u2460-\\u249B\\u24EA-\\u24FE\\u2776-\\u2793\\u3220-\\u3229\\u3251-\\u325F\\u3280-\\u3289\\u32B1-\\u32BF]");

    final String title;
    final String author;
    /**
     * Holds the combined label from joinDynastyAuthor, such as "[唐] 李白", not the bare dynasty.
     */
    final String dynasty;
    /**
     * Spanned body text, with any header lines left out and cut off before the first section
     * label.
     */
    final CharSequence content;

    private ParsedWorks(String title, String author, String dynasty, CharSequence content) {
        this.title = title;
        this.author = author;
        this.dynasty = dynasty;
        this.content = content;
    }

    public static ParsedWorks parse(Works works, ReadProgress progress) {
        // Plain layout with default indent and no blank lines between paragraphs.
        return parseWithOptions(works, progress, false, INDENT_PX, false);
    }

    /**
     * @param poemMode true 时逐段排版，false 时按作品版式排版
     */
    public static ParsedWorks parseWithOptions(Works works, ReadProgress progress,
                                               boolean poemMode, int indentPx, boolean blankLineBetweenParagraphs) {
        // A non-empty progress.getAuthor() value is used as the source text, ahead of the work's
        // own content.
        String sourceText = "";
        boolean hasReadProgressContent = progress != null && !TextUtils.isEmpty(progress.getAuthor());
        if (hasReadProgressContent) {
            sourceText = progress.getAuthor();
        } else if (!poemMode && needsReparse(works)) {
            return build(works, works.getContent(), false, INDENT_PX, false);
        }
        // Falls back to the work's content; a null works leaves "" and build returns empty fields.
        if (!hasReadProgressContent && works != null) {
            sourceText = works.getContent();
        }
        return build(works, sourceText, poemMode, indentPx, blankLineBetweenParagraphs);
    }

    public static ParsedWorks parseText(Works works, String sourceText) {
        // Always plain mode with default settings; it does not consult needsReparse or any reading
        // progress.
        return build(works, sourceText, false, INDENT_PX, false);
    }

    private static ParsedWorks build(Works works, String sourceText, boolean poemMode,
                                     int indentPx, boolean blankLineBetweenParagraphs) {
        // Title and author come from the Works fields first. The first line counts as a header
        // only when isTitleLine accepts it; it then fills only the missing fields and is skipped
        // in rendering (start = 1). Example: empty Works title and author with text
        // "静夜思*李白\n床前明月光" gives title 静夜思, author 李白, and a body that starts at 床前明月光.
        if (sourceText == null) {
            sourceText = "";
        }
        String layout = works == null ? "" : trimOrEmpty(works.getLayout());
        String parsedTitle = works == null ? "" : extractTitle(works.getTitle());
        String parsedAuthor = works == null ? "" : extractAuthorText(works.getAuthor(), parsedTitle);
        String parsedDynasty = works == null ? "" : trimOrEmpty(works.getDynasty());
        // The limit -1 keeps trailing empty strings so that line indexes match the text;
        // normalizeText has already unified line breaks and collapsed runs of blank lines.
        String[] lines = normalizeText(sourceText).split("\n", -1);
        int start = 0;
        if (lines.length > 0 && isTitleLine(lines[0], parsedTitle)) {
            TitleAuthor titleAuthor = splitTitleAuthor(lines[0]);
            if (TextUtils.isEmpty(parsedTitle)) {
                parsedTitle = titleAuthor.title;
            }
            if (TextUtils.isEmpty(parsedAuthor)) {
                parsedAuthor = titleAuthor.author;
            }
            start = 1;
        }
        if (TextUtils.isEmpty(parsedTitle)) {
            // The fallback title comes from the first non-empty line, but start stays unchanged,
            // so that line is still rendered and left for the header-repeat checks.
            parsedTitle = extractTitle(firstNonEmptyLine(lines, start));
        }
        if (TextUtils.isEmpty(parsedAuthor)) {
            parsedAuthor = findAuthorLine(lines, start, parsedTitle);
        }
        CharSequence content = poemMode
                ? buildPoemLines(lines, start, parsedTitle, parsedAuthor, indentPx, blankLineBetweenParagraphs)
                : buildPlainLines(lines, start, parsedTitle, parsedAuthor, layout);
        return new ParsedWorks(parsedTitle, parsedAuthor, joinDynastyAuthor(parsedDynasty, parsedAuthor), content);
    }

    private static boolean needsReparse(Works works) {
        // True only when the work has content, an objectId that contains no '#', and either a
        // title or an author.
        if (works == null || TextUtils.isEmpty(works.getContent())) {
            return false;
        }
        String objectId = works.getObjectId();
        if (TextUtils.isEmpty(objectId) || objectId.contains("#")) {
            return false;
        }
        return !TextUtils.isEmpty(works.getTitle()) || !TextUtils.isEmpty(works.getAuthor());
    }

    /**
     * 逐段排版：分段标签单独成行，正文段落按 indentPx 首行缩进。
     */
    private static CharSequence buildPoemLines(String[] lines, int start, String title, String author,
                                                 int indentPx, boolean blankLineBetweenParagraphs) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        boolean first = true;
        // Lines that hold only a note marker, such as "(1)", collect here and are put in front of
        // the next text line; any left at the end are appended as a final line.
        String pendingNote = "";
        // Used to drop a short line (8 characters or fewer) that directly repeats the previous
        // kept line, such as a label printed twice.
        String lastCleaned = "";
        for (int i = start; i < lines.length; i++) {
            String cleaned = cleanLine(lines[i]);
            // Only the first line has a leading title and leading periods or spaces removed.
            if (i == start) {
                cleaned = stripPrefix(cleaned, title);
            }
            if (cleaned.isEmpty()) {
                continue;
            }
            // The first kept line is never dropped as a header repeat; any later line that repeats
            // the title or author is skipped.
            if (!first && isHeaderRepeat(cleaned, title, author)) {
                continue;
            }
            first = false;
            if (isSuperscriptNote(cleaned)) {
                pendingNote += cleaned;
                continue;
            }
            if (!pendingNote.isEmpty()) {
                cleaned = pendingNote + cleaned;
                pendingNote = "";
            }
            // Compared after the pending notes are joined, so a repeated line with a note in front
            // still counts as new.
            if (cleaned.equals(lastCleaned) && cleaned.length() <= 8) {
                continue;
            }

            Matcher otherMatcher = NUMBERED_PREFIX_PATTERN.matcher(cleaned);
            Matcher matcher = BRACKET_PREFIX_PATTERN.matcher(cleaned);
            String prefix = null;
            String rest = null;
            boolean prefixOnly = false;

            // Prefix forms, in priority order: a sequel marker with a separator (bold centred
            // heading, text after it becomes the body); a whole line that is a section label or
            // passes isAuthorLine (heading only); or a bracket prefix that is not itself a note
            // (plain label line, text after it becomes the body).
            if (otherMatcher.find() && otherMatcher.end() < cleaned.length()) {
                prefix = otherMatcher.group(1);
                String trailing = cleaned.substring(otherMatcher.end()).trim();
                if (!trailing.isEmpty()) {
                    rest = trailing;
                }
            } else if (isShortLabel(cleaned) || isAuthorLine(cleaned, title, author)) {
                prefix = cleaned;
            } else if (matcher.find() && !isSuperscriptNote(cleaned.substring(0, matcher.end()))) {
                prefix = cleaned.substring(0, matcher.end());
                String trailing = cleaned.substring(matcher.end()).trim();
                if (!trailing.isEmpty()) {
                    rest = trailing;
                }
                prefixOnly = true;
            }
            // Rendering stops at the first section label, such as 【译文】 or 注释, so translation and
            // notes stay out of the body.
            if (prefix != null && hasCategory(prefix)) {
                break;
            }

            String segment;
            if (prefix != null) {
                if (prefixOnly) {
                    appendIndentedLine(sb, prefix);
                } else {
                    appendHeadingLine(sb, prefix);
                }
                segment = rest;
                if (segment == null) {
                    lastCleaned = cleaned;
                    continue;
                }
            } else {
                segment = cleaned;
            }

            // Paragraphs are separated by a newline; the optional blank line is added only before
            // paragraphs that follow no label on the same source line.
            if (sb.length() > 0) {
                sb.append('\n');
                if (blankLineBetweenParagraphs && prefix == null) {
                    sb.append('\n');
                }
            }
            int segStart = sb.length();
            sb.append(segment);
            int segEnd = sb.length();
            // LeadingMarginSpan.Standard(indentPx, 0) indents only the first line of each
            // paragraph, and wrapped lines start at the margin; an indentPx of 0 or less adds no
            // span.
            if (indentPx > 0) {
                sb.setSpan(new LeadingMarginSpan.Standard(indentPx, 0), segStart, segEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            lastCleaned = cleaned;
        }
        if (!pendingNote.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(pendingNote);
        }
        return applySuperscriptScale(sb);
    }

    public static CharSequence applySuperscriptScale(CharSequence text) {
        // A null input returns "" and an empty input is returned unchanged.
        if (text == null || text.length() == 0) {
            return text == null ? "" : text;
        }
        // A SpannableStringBuilder is changed in place and returned; any other CharSequence is
        // copied first.
        SpannableStringBuilder sb = text instanceof SpannableStringBuilder
                ? (SpannableStringBuilder) text : new SpannableStringBuilder(text);
        Matcher matcher = FOOTNOTE_MARKER_PATTERN.matcher(sb);
        while (matcher.find()) {
            // A marker on a line that holds only markers and whitespace keeps full size: a lone
            // "（1）" stays as it is, while the marker in "明月（1）" is scaled to 0.72.
            if (!hasVisibleText(sb, matcher.start(), matcher.end())) {
                continue;
            }
            sb.setSpan(new RelativeSizeSpan(SMALL_SCALE), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    private static boolean hasVisibleText(CharSequence text, int start, int end) {
        // Widens the match to the whole line around it, removes every marker and all whitespace,
        // and reports whether anything remains.
        int lineStart = start;
        while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') {
            lineStart--;
        }
        int lineEnd = end;
        while (lineEnd < text.length() && text.charAt(lineEnd) != '\n') {
            lineEnd++;
        }
        String line = text.subSequence(lineStart, lineEnd).toString();
        String withoutMarker = FOOTNOTE_MARKER_PATTERN.matcher(line).replaceAll("");
        return withoutMarker.replaceAll("\\s+", "").length() > 0;
    }

    /** 空文本、或以空行结尾时返回 true */
    private static boolean endsWithBlankLine(CharSequence text) {
        if (text != null && text.length() != 0) {
            int length = text.length();
            if (text.charAt(length - 1) != '\n') {
                return false;
            }
            if (length >= 2 && text.charAt(length - 2) != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Title and author pair produced by splitTitleAuthor.
     */
    private static final class TitleAuthor {
        final String title;
        final String author;

        TitleAuthor(String title, String author) {
            this.title = title;
            this.author = author;
        }
    }

    private static TitleAuthor splitTitleAuthor(String line) {
        // The title is the text before the first asterisk and the author is the text after it;
        // both have annotations and markers removed.
        String title = extractTitle(line);
        String author = extractAuthorText(line, title);
        return new TitleAuthor(title, author);
    }

    private static boolean isTitleLine(String line, String title) {
        // Accepts a chapter heading, or an asterisk after position 0 with a non-empty author part
        // of at most 16 characters, or a cleaned line equal to the known title. A line that starts
        // with an asterisk does not pass the asterisk rule.
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        String cleaned = cleanLine(line).trim();
        if (CHAPTER_HEADING_PATTERN.matcher(cleaned).find()) {
            return true;
        }
        int star = indexOfAsteriskMark(line);
        if (star > 0) {
            String afterStar = extractAuthorText(line, extractTitle(line));
            if (!TextUtils.isEmpty(afterStar) && afterStar.length() <= 16) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(title) && cleaned.equals(title)) {
            return true;
        }
        return false;
    }

    private static boolean isAuthorLine(String cleaned, String title, String author) {
        // Returns true for heading-like lines: sequel markers, the title, or short text without
        // punctuation. It returns false for the exact author name, bracketed text and note
        // markers. Poem mode renders lines that pass as bold centred headings.
        if (TextUtils.isEmpty(cleaned)) {
            return false;
        }
        if (isSuperscriptNote(cleaned) || BRACKET_TITLE_PATTERN.matcher(cleaned).matches()
                || cleaned.startsWith("【") || cleaned.startsWith("[") || cleaned.startsWith("『") || cleaned.startsWith("「")) {
            return false;
        }
        if (!TextUtils.isEmpty(author) && cleaned.equals(author)) {
            return false;
        }
        // Separators are removed so that variants such as "其 二" or "其二：" still match.
        String compact = cleaned.replaceAll("[\\s、.．:：·・]", "");
        if (OTHER_POEM_PATTERN.matcher(cleaned).matches() || OTHER_POEM_PATTERN.matcher(compact).matches()) {
            return true;
        }
        if (!TextUtils.isEmpty(title) && (cleaned.equals(title) || compact.equals(title.replaceAll("\\s+", "")))) {
            return true;
        }
        return isShortHeading(cleaned);
    }

    private static String stripPrefix(String cleaned, String title) {
        // Removes a leading title, then leading periods and spaces: "静夜思。床前" with title 静夜思
        // becomes "床前".
        if (TextUtils.isEmpty(cleaned)) {
            return "";
        }
        String rest = cleaned;
        if (!TextUtils.isEmpty(title) && cleaned.startsWith(title)) {
            rest = cleaned.substring(title.length()).trim();
        }
        rest = trimLeadingPunct(rest);
        return rest;
    }

    private static boolean isSuperscriptNote(String cleaned) {
        return !TextUtils.isEmpty(cleaned) && NUMBERED_NOTE_PATTERN.matcher(cleaned).matches();
    }

    private static boolean hasCategory(String line) {
        return !TextUtils.isEmpty(classifySection(line));
    }

    /**
     * 返回文本中最后出现的分类标签类型。
     */
    private static String lastSectionType(String fullText) {
        // Scans every line and lets each later label overwrite the earlier one, so the last label
        // wins; returns "" when there is none.
        if (TextUtils.isEmpty(fullText)) {
            return "";
        }
        String type = "";
        String[] lines = normalizeText(fullText).split("\n", -1);
        for (String line : lines) {
            String stripped = cleanLine(line).trim();
            if (stripped.isEmpty()) {
                continue;
            }
            String found = sectionTypeOf(stripped);
            if (!TextUtils.isEmpty(found)) {
                type = found;
            }
        }
        return type;
    }

    /** 按分类标签把文本切分为各类型对应的内容 */
    public static Map<String, String> splitSections(String fullText) {
        // Text before the first label is dropped. A bracket label may carry body text after it on
        // the same line. Example: "【注释】\n①明月\n【译文】大意" gives {annotation: "①明月", translation:
        // "大意"}, with keys in order of first appearance.
        LinkedHashMap<String, String> sections = new LinkedHashMap<>();
        if (TextUtils.isEmpty(fullText)) {
            return sections;
        }
        StringBuilder sb = new StringBuilder();
        String currentType = "";
        String[] lines = normalizeText(fullText).split("\n", -1);
        for (String line : lines) {
            String stripped = cleanLine(line).trim();
            if (stripped.isEmpty()) {
                continue;
            }
            String sectionLabel = null;
            String inlineBody = null;
            Matcher bracketMatcher = BRACKET_PREFIX_PATTERN.matcher(stripped);
            // A bracket prefix whose label does not classify, such as 【其二】, is not a section
            // break; the whole line is appended as body text of the current section.
            if (bracketMatcher.find()) {
                sectionLabel = stripBrackets(bracketMatcher.group());
                if (bracketMatcher.end() < stripped.length()) {
                    String rest = stripped.substring(bracketMatcher.end()).trim();
                    if (!rest.isEmpty()) {
                        inlineBody = rest;
                    }
                }
            } else if (isBracketedLabel(stripped) || isShortLabel(stripped)) {
                sectionLabel = stripBrackets(stripped);
            }

            String sectionType = classifySection(sectionLabel);
            if (!TextUtils.isEmpty(sectionType)) {
                putSection(sections, currentType, sb);
                sb = new StringBuilder();
                currentType = sectionType;
                if (!TextUtils.isEmpty(inlineBody)) {
                    sb.append(inlineBody);
                }
                continue;
            }
            if (!TextUtils.isEmpty(currentType)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(stripped);
            }
        }
        putSection(sections, currentType, sb);
        return sections;
    }

    private static void putSection(Map<String, String> sections, String type, StringBuilder sb) {
        // Skips text that has no section type yet and bodies made only of whitespace; a repeated
        // type is joined to the earlier body with a blank line between them.
        if (TextUtils.isEmpty(type) || sb == null) {
            return;
        }
        String body = sb.toString().trim();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        String existing = sections.get(type);
        if (TextUtils.isEmpty(existing)) {
            sections.put(type, body);
        } else {
            sections.put(type, existing + "\n\n" + body);
        }
    }

    private static CharSequence buildPlainLines(String[] lines, int start, String title, String author, String layout) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Leading lines that repeat the title or author are skipped only until the first other
        // line appears.
        boolean headerZone = true;
        // Becomes true once a bracketed label appears and stays true; every later body paragraph
        // is then indented and never centred.
        boolean sectionSpan = false;
        String lastCleaned = "";

        // Asterisks are checked on the raw lines because cleanLine removes them.
        boolean hasAsteriskLine = containsAsteriskLine(lines, start);
        // 含星号分行时不启用版式设定的居中/缩进
        boolean layoutCenter = "center".equals(layout) && !hasAsteriskLine;
        boolean layoutIndent = "indent".equals(layout) && !hasAsteriskLine;

        for (int i = start; i < lines.length; i++) {
            boolean hasStar = isAsteriskLine(lines[i]);
            String cleaned = cleanLine(lines[i]);
            if (i == start) {
                cleaned = stripPrefix(cleaned, title);
            }
            if (cleaned.isEmpty()) {
                continue;
            }
            if (headerZone && isHeaderRepeat(cleaned, title, author)) {
                continue;
            }
            headerZone = false;
            if (cleaned.equals(lastCleaned) && cleaned.length() <= 8) {
                continue;
            }

            Matcher matcher = BRACKET_PREFIX_PATTERN.matcher(cleaned);
            Matcher otherMatcher = NUMBERED_PREFIX_PATTERN.matcher(cleaned);
            String prefix = null;
            String segment = null;

            // The order is the reverse of poem mode: a bracket prefix followed by text first, then
            // a sequel marker followed by text, then a whole line that is a bracketed or section
            // label. A line that is only "【…】" fails the first test because end equals the length,
            // and is caught by isBracketedLabel.
            if (matcher.find() && matcher.end() < cleaned.length()) {
                prefix = cleaned.substring(0, matcher.end());
                String trailing = cleaned.substring(matcher.end()).trim();
                if (!trailing.isEmpty()) {
                    segment = trailing;
                }
            } else if (otherMatcher.find() && otherMatcher.end() < cleaned.length()) {
                prefix = otherMatcher.group(1);
                String trailing = cleaned.substring(otherMatcher.end()).trim();
                if (!trailing.isEmpty()) {
                    segment = trailing;
                }
            } else if (isBracketedLabel(cleaned) || isShortLabel(cleaned)) {
                prefix = cleaned;
            }
            if (prefix != null && hasCategory(prefix)) {
                break;
            }
            // 出现括号标签后，其后的正文都按分段缩进
            if (prefix != null) {
                // lookingAt tests the bracket form at the start, so a sequel marker like 其二 does
                // not turn on indented sections.
                sectionSpan = sectionSpan || BRACKET_TITLE_PATTERN.matcher(prefix).matches()
                        || BRACKET_PREFIX_PATTERN.matcher(prefix).lookingAt();
            }

            if (prefix != null) {
                appendCenteredLine(sb, prefix);
                if (segment == null) {
                    lastCleaned = cleaned;
                    continue;
                }
                // Text after a label is not centred just because its raw line contains an
                // asterisk.
                hasStar = false;
            } else {
                segment = cleaned;
            }

            // Example with layout "indent", no asterisks and no brackets: statement is false and
            // lineIndent is true, so the line is indented. When some line has an asterisk, a line
            // with one is centred, a line without one of 24 or fewer characters is centred, and a
            // longer one is indented.
            boolean statement = !sectionSpan && (hasStar || layoutCenter || (hasAsteriskLine && isShortSegment(segment)));
            boolean lineIndent = !statement && (sectionSpan || layoutIndent || (!hasStar && hasAsteriskLine));

            if (sb.length() > 0) {
                sb.append('\n');
            }
            int segStart = sb.length();
            sb.append(segment);
            int segEnd = sb.length();
            lastCleaned = cleaned;

            if (statement) {
                sb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), segStart, segEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (lineIndent) {
                sb.setSpan(new LeadingMarginSpan.Standard(INDENT_PX, 0), segStart, segEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    private static boolean isShortSegment(String segment) {
        // Counts non-whitespace characters: 1 to 24, and not starting with 【.
        String compact = segment.replaceAll("\\s+", "");
        return compact.length() > 0 && compact.length() <= 24 && !compact.startsWith("【");
    }

    private static boolean containsAsteriskLine(String[] lines, int start) {
        for (int i = start; i < lines.length; i++) {
            if (isAsteriskLine(lines[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAsteriskLine(String line) {
        // Matches both the ASCII and the full-width asterisk.
        return line != null && (line.indexOf(FULLWIDTH_ASTERISK) >= 0 || line.indexOf('*') >= 0);
    }

    private static boolean isHeaderRepeat(String cleaned, String title, String author) {
        // True for empty text; for the title alone, optionally followed by punctuation and then
        // the author; for the author alone or in square brackets; and for any line ending with the
        // author that is at most 8 characters longer, such as "唐·李白". A line that starts with the
        // title and has other text after it returns false.
        if (TextUtils.isEmpty(cleaned)) {
            return true;
        }
        if (!TextUtils.isEmpty(title) && (cleaned.equals(title) || cleaned.startsWith(title))) {
            String rest = title.equals(cleaned) ? "" : cleaned.substring(title.length()).trim();
            rest = trimLeadingPunct(rest);
            return rest.isEmpty() || (!TextUtils.isEmpty(author) && rest.equals(author));
        }
        if (!TextUtils.isEmpty(author)
                && (cleaned.equals(author) || cleaned.equals("[" + author + "]")
                || (cleaned.endsWith(author) && cleaned.length() <= author.length() + 8))) {
            return true;
        }
        return false;
    }

    private static String extractLeadingTag(String line) {
        // Returns the bracket prefix, or the whole line when it is a bracketed or section label,
        // or null.
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        Matcher matcher = BRACKET_PREFIX_PATTERN.matcher(line);
        if (matcher.find()) {
            return line.substring(0, matcher.end());
        }
        if (isBracketedLabel(line) || isShortLabel(line)) {
            return line;
        }
        return null;
    }

    private static String sectionTypeOf(String line) {
        // Without a tag, the whole line is classified, so a long body line that contains a keyword
        // such as 赏析 also gets a type.
        String tag = extractLeadingTag(line);
        String source = !TextUtils.isEmpty(tag) ? tag : line;
        return classifySection(source);
    }

    private static boolean isBracketedLabel(String line) {
        // Bracket titles and sequel markers always count. Otherwise the line must be at most 16
        // characters, start or end with a bracket, and have 1 to 8 characters inside without 。 —
        // so "【其二" counts.
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        String compact = line.replaceAll("[【】『』「」\\[\\]\\s、.．:：]", "");
        if (BRACKET_TITLE_PATTERN.matcher(line).matches()
                || OTHER_POEM_PATTERN.matcher(line).matches()
                || OTHER_POEM_PATTERN.matcher(compact).matches()) {
            return true;
        }
        if (line.length() > 16) {
            return false;
        }
        if (line.startsWith("【") || line.startsWith("『") || line.startsWith("「")
                || line.startsWith("[") || line.endsWith("】") || line.endsWith("』")
                || line.endsWith("」") || line.endsWith("]")) {
            String inner = line.replaceAll("[【】『』「」\\[\\]]", "");
            return inner.length() >= 1 && inner.length() <= 8 && !inner.contains("。");
        }
        return false;
    }

    private static boolean isShortHeading(String line) {
        // Bracketed labels count. Otherwise the line must have at most 10 non-space characters and
        // none of 。，、；！？: "春晓" passes, "春眠不觉晓，" does not.
        if (TextUtils.isEmpty(line) || isBracketedLabel(line)) {
            return isBracketedLabel(line);
        }
        String compact = line.replaceAll("\\s+", "");
        if (compact.length() == 0 || compact.length() > 10) {
            return false;
        }
        return compact.indexOf('。') < 0
                && compact.indexOf('，') < 0
                && compact.indexOf('、') < 0
                && compact.indexOf('；') < 0
                && compact.indexOf('！') < 0
                && compact.indexOf('？') < 0;
    }

    private static boolean isShortLabel(String line) {
        // At most 24 characters, no 。 or ，, and the text must classify as a section.
        if (TextUtils.isEmpty(line) || line.length() > 24) {
            return false;
        }
        if (line.indexOf('。') >= 0 || line.indexOf('，') >= 0) {
            return false;
        }
        return !TextUtils.isEmpty(classifySection(line));
    }

    private static String trimLeadingPunct(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Removes leading 。, ．, ASCII periods, whitespace and ideographic spaces.
        return s.replaceFirst("^[。．.\\s　]+", "");
    }

    private static void appendIndentedLine(SpannableStringBuilder sb, String text) {
        // Heading spacing only, with no centring and no bold; the text keeps the normal alignment.
        appendLine(sb, text, false, HEADING_SPACING, NO_SPACING);
    }

    private static void appendHeadingLine(SpannableStringBuilder sb, String text) {
        appendLine(sb, text, true, HEADING_SPACING, NO_SPACING);
    }

    private static void appendCenteredLine(SpannableStringBuilder sb, String text) {
        // Starts a new line only when the builder does not already end with one. The no-argument
        // span adds 1.25 times the ascent above and below, and at least 16 pixels on each side.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append('\n');
        }
        int start = sb.length();
        sb.append(text);
        int end = sb.length();
        sb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AdjustableLineHeightSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void appendLine(SpannableStringBuilder sb, String text, boolean bold,
                                   float spaceBeforePx, float spaceAfterPx) {
        // The spacing arguments are ratios of the font ascent that AdjustableLineHeightSpan uses,
        // despite the Px in their names.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append('\n');
        }
        int start = sb.length();
        sb.append(text);
        int end = sb.length();
        if (bold) {
            sb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sb.setSpan(new AdjustableLineHeightSpan(spaceBeforePx, spaceAfterPx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 在所覆盖文本的首行上下，按字体 ascent 的比例增加间距。
     */
    private static final class AdjustableLineHeightSpan implements LineHeightSpan {

        /**
         * The ratios multiply the absolute cached ascent. clampMinimum, set only by the
         * no-argument constructor, forces at least 16 pixels on each side.
         */
        private final float topRatio;
        private final float bottomRatio;
        private final boolean clampMinimum;

        /**
         * The first metrics seen are cached, and every later call computes from them instead of
         * from fm, so the result does not depend on the values fm holds when passed in.
         */
        private boolean measured;
        private int savedAscent;
        private int savedDescent;
        private int savedTop;
        private int savedBottom;

        AdjustableLineHeightSpan() {
            this.topRatio = 1.25f;
            this.bottomRatio = 1.25f;
            this.clampMinimum = true;
        }

        AdjustableLineHeightSpan(float topRatio, float bottomRatio) {
            this.topRatio = topRatio;
            this.bottomRatio = bottomRatio;
            this.clampMinimum = false;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv,
                                 int lineHeight, Paint.FontMetricsInt fm) {
            if (!measured) {
                savedAscent = fm.ascent;
                savedDescent = fm.descent;
                savedTop = fm.top;
                savedBottom = fm.bottom;
                measured = true;
            }

            // A line counts as first when it starts at or before the span's start. Example with
            // the default constructor: an ascent of -20 gives round(25) = 25 on each side; an
            // ascent of -10 gives round(12.5) = 13, which is clamped up to 16.
            int spanStart = text instanceof Spanned ? ((Spanned) text).getSpanStart(this) : start;
            boolean isFirstLineOfSpan = start <= spanStart;
            int baseHeight = Math.max(1, Math.abs(savedAscent));
            int topExtra = isFirstLineOfSpan ? Math.round(baseHeight * topRatio) : 0;
            int bottomExtra = isFirstLineOfSpan ? Math.round(baseHeight * bottomRatio) : 0;

            if (clampMinimum && isFirstLineOfSpan) {
                topExtra = Math.max(16, topExtra);
                bottomExtra = Math.max(16, bottomExtra);
            }

            // Ascent and top are negative, so subtracting adds space above, and adding to descent
            // and bottom adds space below; lines that are not first are reset to the cached
            // metrics.
            fm.ascent = savedAscent - topExtra;
            fm.top = savedTop - topExtra;
            fm.descent = savedDescent + bottomExtra;
            fm.bottom = savedBottom + bottomExtra;
        }
    }

    public static void fillMissingFields(Works works, String fallbackContent) {
        // Changes works in place. The title is replaced only when it contains markup; the author
        // is filled when empty or marked up; the content is set only when empty. Parsing happens
        // first, so it sees the original fields.
        if (works == null) {
            return;
        }
        ParsedWorks parsed = parseText(works, fallbackContent);
        if (hasMarkup(works.getTitle()) && !TextUtils.isEmpty(parsed.title)) {
            works.setTitle(parsed.title);
        }
        if ((TextUtils.isEmpty(works.getAuthor()) || hasMarkup(works.getAuthor()))
                && !TextUtils.isEmpty(parsed.author)) {
            works.setAuthor(parsed.author);
        }
        if (TextUtils.isEmpty(works.getContent()) && !TextUtils.isEmpty(fallbackContent)) {
            works.setContent(fallbackContent);
        }
    }

    /**
     * 从段落文本所在位置向前查找上一章节分类。
     */
    public static String excerptAround(String content, String paragraphText) {
        // Finds the paragraph, exactly or ignoring punctuation, extends the match to the end of
        // its line and returns the last section label up to that point. If the paragraph is not
        // found, it falls back to categoryBefore with the paragraph's full length as the offset.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(paragraphText)) {
            return "";
        }
        String trimmed = paragraphText.trim();
        int idx = indexOfLooseMatch(content, trimmed);
        if (idx < 0) {
            return categoryBefore(content, paragraphText, paragraphText.length());
        }
        // Math.max(1, …) makes sure the search moves at least one character past the match start.
        int end = Math.min(content.length(), idx + Math.max(1, trimmed.length()));
        while (end < content.length() && content.charAt(end) != '\n') {
            end++;
        }
        return lastSectionType(content.substring(0, end));
    }

    /** 按字符向前累积，遇分类行时更新 */
    public static String categoryBefore(String content, String paragraphText, int paragraphCharOffset) {
        // Returns "" for empty content or paragraph, or for a negative offset.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (TextUtils.isEmpty(paragraphText) || paragraphCharOffset < 0) {
            return "";
        }
        // The target is the first offset + 1 characters of the paragraph with punctuation removed:
        // offset 5 in "床前明月光，疑是" gives "床前明月光", 5 characters long.
        String target = stripPunctuation(paragraphText.substring(0,
                Math.min(Math.max(paragraphCharOffset, 0) + 1, paragraphText.length())));
        if (target.isEmpty()) {
            // With a target made only of punctuation, only the first 32 characters of the content
            // are searched for a label.
            return lastSectionType(content.substring(0, Math.min(content.length(), 32)));
        }
        String category = "";
        StringBuilder seen = new StringBuilder();
        String[] lines = normalizeText(content).split("\n", -1);
        for (String line : lines) {
            String cleaned = cleanLine(line).trim();
            if (cleaned.isEmpty()) {
                continue;
            }
            String type = sectionTypeOf(cleaned);
            if (!TextUtils.isEmpty(type)) {
                category = type;
            }
            seen.append(stripPunctuation(cleaned));
            // Only lengths are compared, not text: lines are taken in order until the
            // punctuation-free characters seen reach the target length, and the last label met so
            // far is returned.
            if (seen.length() >= target.length()) {
                break;
            }
        }
        return category;
    }

    private static int indexOfLooseMatch(String content, String paragraphText) {
        // Tries an exact match, then a match with punctuation removed, then only a leading part of
        // the paragraph when it is longer than 8 characters. That part is max(8, length * 2 / 3)
        // long: 12 characters give 8, 15 give 10.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(paragraphText)) {
            return -1;
        }
        int idx = content.indexOf(paragraphText);
        if (idx >= 0) {
            return idx;
        }
        String strippedContent = stripPunctuation(content);
        String strippedPara = stripPunctuation(paragraphText);
        if (strippedPara.length() < 2 || strippedContent.length() < 2) {
            return -1;
        }
        idx = strippedContent.indexOf(strippedPara);
        if (idx < 0 && strippedPara.length() > 8) {
            idx = strippedContent.indexOf(strippedPara.substring(0, Math.max(8, strippedPara.length() * 2 / 3)));
        }
        if (idx < 0) {
            return -1;
        }
        // Maps the position in the punctuation-free text back to the original by counting
        // non-punctuation characters until the count reaches idx.
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
            if (!isPunctuation(content.charAt(i))) {
                if (count == idx) {
                    return i;
                }
                count++;
            }
        }
        return -1;
    }

    private static String stripPunctuation(String text) {
        // A null input returns ""; every character that isPunctuation rejects is kept.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isPunctuation(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isPunctuation(char c) {
        // Whitespace, the bracket pairs used by the label patterns, and Chinese and ASCII sentence
        // punctuation and quotes.
        return Character.isWhitespace(c) || c == '\n' || c == '\r'
                || c == '【' || c == '】' || c == '[' || c == ']'
                || c == '『' || c == '』' || c == '「' || c == '」'
                || c == '，' || c == '。' || c == '、' || c == '；' || c == '：'
                || c == ',' || c == '.' || c == ';' || c == ':'
                || c == '！' || c == '？' || c == '!' || c == '?'
                || c == '“' || c == '”' || c == '"' || c == '‘' || c == '’' || c == '\'';
    }

    public static boolean isContentOnly(String title, String content) {
        // False when the title itself names a section or the content is empty. Otherwise the
        // optional title line and any header repeats are skipped, and the first remaining line
        // decides: true when it has no leading tag or its tag is not a section. Content that holds
        // only headers gives false.
        if (!TextUtils.isEmpty(classifySection(title))) {
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String[] lines = normalizeText(content).split("\n", -1);
        int start = 0;
        if (lines.length > 0 && isTitleLine(lines[0], title)) {
            start = 1;
        }
        for (int i = start; i < lines.length; i++) {
            String cleaned = cleanLine(lines[i]);
            if (cleaned.isEmpty()) {
                continue;
            }
            if (isHeaderRepeat(cleaned, title, "")) {
                continue;
            }
            String tag = extractLeadingTag(cleaned);
            return TextUtils.isEmpty(tag) || !hasCategory(tag);
        }
        return false;
    }

    public static String inferCategory(String title, String content) {
        // A title that classifies wins. Content that starts with body text gives "". Exactly one
        // section type found by splitSections gives that type. Otherwise the first non-chapter
        // line, or its tag, decides.
        String fromTitle = classifySection(title);
        if (!TextUtils.isEmpty(fromTitle)) {
            return fromTitle;
        }
        if (isContentOnly(title, content)) {
            return "";
        }
        Map<String, String> sections = splitSections(content);
        if (sections.size() == 1) {
            return sections.keySet().iterator().next();
        }
        if (!TextUtils.isEmpty(content)) {
            String[] lines = normalizeText(content).split("\n", -1);
            for (String line : lines) {
                String stripped = cleanLine(line).trim();
                if (!stripped.isEmpty() && !CHAPTER_HEADING_PATTERN.matcher(stripped).find()) {
                    String tag = extractLeadingTag(stripped);
                    String type = classifySection(!TextUtils.isEmpty(tag) ? tag : stripped);
                    return TextUtils.isEmpty(type) ? "" : type;
                }
            }
        }
        return "";
    }

    public static String classifySection(String title) {
        // Keywords are checked in a fixed order and the first match wins, so "译文及注释" gives
        // translation. 序 counts only in labels of at most 4 characters after bracket removal, such
        // as "自序". The returned strings are the keys used by splitSections.
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        String stripped = stripBrackets(title);
        if (stripped.contains("译文") || stripped.contains("翻译") || stripped.contains("白话")) {
            return "translation";
        }
        if (stripped.contains("注释") || stripped.contains("注解")) {
            return "annotation";
        }
        if (stripped.contains("短评")) {
            return "shortComment";
        }
        if (stripped.contains("评析") || stripped.contains("点评")) {
            return "intro";
        }
        if (stripped.contains("辑评")) {
            return "masterComment";
        }
        if (stripped.contains("前言") || (stripped.contains("序") && stripped.length() <= 4)) {
            return "foreword";
        }
        if (stripped.contains("赏析") || stripped.contains("鉴赏")) {
            return "content";
        }
        return "";
    }

    private static String stripBrackets(String text) {
        if (text == null) {
            return "";
        }
        // Removes runs of opening brackets at the start and of closing brackets at the end, then
        // trims; brackets inside the text stay. "【注释】" becomes "注释".
        return text.replaceAll("^[【\\[『「]+|[】\\]』」]+$", "").trim();
    }

    public static boolean hasMarkup(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // True when any asterisk, hash or full-width at sign is present, or when the text starts
        // with a chapter heading.
        return text.indexOf(FULLWIDTH_ASTERISK) >= 0 || text.indexOf('*') >= 0
                || text.indexOf(FULLWIDTH_HASH) >= 0 || text.indexOf('#') >= 0
                || text.indexOf(FULLWIDTH_AT) >= 0
                || CHAPTER_HEADING_PATTERN.matcher(text).find();
    }

    public static String stripHeadings(String content) {
        // Removes blank lines and leading chapter headings, drops lines that held only a heading,
        // and joins the cleaned lines with single newlines.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] lines = normalizeText(content).split("\n", -1);
        for (String line : lines) {
            String stripped = cleanLine(line).trim();
            if (stripped.isEmpty()) {
                continue;
            }
            stripped = CHAPTER_HEADING_PATTERN.matcher(stripped).replaceFirst("").trim();
            if (stripped.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(stripped);
        }
        return sb.toString();
    }

    static String extractAuthorText(String rawAuthor, String title) {
        if (rawAuthor == null) {
            return "";
        }
        // Example: "静夜思*李白#x" with title 静夜思 gives 李白. Without an asterisk the whole value is
        // kept. The result is "" when empty, a chapter heading, or still containing the title.
        String value = cutAnnotation(rawAuthor);
        int markIndex = indexOfAsteriskMark(value);
        if (markIndex >= 0) {
            value = value.substring(markIndex + 1);
        }
        value = cleanLine(value).trim();
        value = CHAPTER_HEADING_PATTERN.matcher(value).replaceFirst("").trim();
        if (!TextUtils.isEmpty(title) && value.startsWith(title)) {
            value = value.substring(title.length()).trim();
        }
        if (isEmptyOrTitleRef(value, title)) {
            return "";
        }
        return value;
    }

    private static String cutAnnotation(String value) {
        // Cuts at the first hash of either width, then at the first full-width at sign; an ASCII
        // '@' is not cut.
        int hash = indexOfEither(value, FULLWIDTH_HASH, '#');
        if (hash >= 0) {
            value = value.substring(0, hash);
        }
        int at = value.indexOf(FULLWIDTH_AT);
        if (at >= 0) {
            value = value.substring(0, at);
        }
        return value;
    }

    private static int indexOfAsteriskMark(String value) {
        // Position of the earlier asterisk of either width, or -1 when there is none.
        int star = value.indexOf(FULLWIDTH_ASTERISK);
        int ascii = value.indexOf('*');
        if (star < 0) {
            return ascii;
        }
        if (ascii < 0) {
            return star;
        }
        return Math.min(star, ascii);
    }

    private static int indexOfEither(String value, char first, char second) {
        // Position of the earlier of the two characters, or -1 when neither occurs.
        int firstIndex = value.indexOf(first);
        int secondIndex = value.indexOf(second);
        if (firstIndex < 0) {
            return secondIndex;
        }
        if (secondIndex < 0) {
            return firstIndex;
        }
        return Math.min(firstIndex, secondIndex);
    }

    private static boolean isEmptyOrTitleRef(String value, String title) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        if (CHAPTER_HEADING_PATTERN.matcher(value).find()) {
            return true;
        }
        return !TextUtils.isEmpty(title) && value.contains(title);
    }

    public static String extractTitle(String rawTitle) {
        if (rawTitle == null) {
            return "";
        }
        // Example: "第一章 静夜思*李白" keeps "第一章 静夜思" before the asterisk, and the heading pattern then
        // removes "第一章", leaving 静夜思.
        String value = cutAnnotation(rawTitle);
        int markIndex = indexOfAsteriskMark(value);
        if (markIndex >= 0) {
            value = value.substring(0, markIndex);
        }
        value = cleanLine(value).trim();
        value = CHAPTER_HEADING_PATTERN.matcher(value).replaceFirst("").trim();
        return value;
    }

    static String cleanLine(String line) {
        if (line == null) {
            return "";
        }
        // The full-width markers are deleted outright. An ASCII '#' is deleted only together with
        // 8 to 24 hex digits after it. ASCII asterisks are deleted. Whitespace at both ends,
        // including ideographic spaces, is then trimmed.
        String cleaned = line
                .replace(String.valueOf(FULLWIDTH_ASTERISK), "")
                .replace(String.valueOf(FULLWIDTH_HASH), "")
                .replace(String.valueOf(FULLWIDTH_AT), "");
        cleaned = cleaned.replaceAll("[＃#][0-9a-fA-F]{8,24}", "");
        cleaned = cleaned.replace("*", "");
        cleaned = cleaned.replaceAll("^[\\u3000\\s]+|[\\u3000\\s]+$", "");
        return cleaned;
    }

    private static String normalizeText(String content) {
        // Callers pass non-null text. Line breaks become \n; no-break and ideographic spaces
        // become spaces; runs of spaces and tabs collapse; spaces around line breaks are removed;
        // and at most one blank line is kept in a row.
        String text = content.replace("\r\n", "\n").replace('\r', '\n');
        text = text.replace('\u00A0', ' ').replace('\u3000', ' ');
        text = text.replaceAll("[ \\t]+", " ");
        text = text.replaceAll(" *\\n *", "\n");
        text = text.replaceAll("\\n{3,}", "\n\n");
        return text;
    }

    private static String firstNonEmptyLine(String[] lines, int start) {
        for (int i = start; i < lines.length; i++) {
            if (!cleanLine(lines[i]).isEmpty()) {
                // Returns the raw line, not the cleaned one, so extractTitle can still find an
                // asterisk in it.
                return lines[i];
            }
        }
        return "";
    }

    private static String findAuthorLine(String[] lines, int start, String title) {
        // Only the first non-empty line that is not the title is checked; it is returned when it
        // is 2 to 4 CJK ideographs, otherwise "".
        for (int i = start; i < lines.length; i++) {
            String line = cleanLine(lines[i]);
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals(title)) {
                continue;
            }
            if (isAuthorName(line)) {
                return line;
            }
            return "";
        }
        return "";
    }

    private static boolean isAuthorName(String line) {
        return line != null && line.matches("[\\u4e00-\\u9fff]{2,4}") && !line.startsWith("【") && !isBracketedLabel(line);
    }

    private static String joinDynastyAuthor(String dynasty, String author) {
        // Examples: ("唐", "李白") gives "[唐] 李白", ("唐", "") gives "[唐]", and ("", "李白") gives "李白".
        if (TextUtils.isEmpty(dynasty) && TextUtils.isEmpty(author)) {
            return "";
        }
        if (TextUtils.isEmpty(dynasty)) {
            return author;
        }
        if (TextUtils.isEmpty(author)) {
            return "[" + dynasty + "]";
        }
        return "[" + dynasty + "] " + author;
    }

    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
