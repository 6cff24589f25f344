/*
 * Public entry point for showing work text with pinyin above each character. Each applyPinyinText
 * or setSequenceText call first sets the plain text and role style at once. When the
 * WORK_SHOWS_PINYIN preference is on, it then bumps a counter stored as a view tag and hands the
 * text to a single background thread. String input is rebuilt from scratch by BuildSpansTask,
 * while CharSequence input keeps its spans through ComputeSpansTask. Results come back through the
 * main-thread handler and apply only if the view's counter still matches, so the latest call on a
 * view wins.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.poetry.body.PlainCharacterStyle;
import com.daltetec.com.xichuangzhu.poetry.body.WorkTextRenderer;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkPinyinBinder {
    /**
     * One worker thread, so queued span builds run one at a time in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts finished spans back to the UI thread, where TextView updates must happen.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public enum WorkHeaderRole {
        CONTENT,
        TITLE,
        AUTHOR
    }

    private WorkPinyinBinder() {
    }

    /**
     * Simplest entry: body role, no indent, and 0 passed along, which sizeOrDefault turns into the
     * configured pinyin colour.
     */
    public static void setPinyinText(TextView textView, String text) {
        setPinyinTextWithIndent(textView, text, false);
    }

    public static void setPinyinTextWithIndent(TextView textView, String text, boolean addIndent) {
        setPinyinTextWithSize(textView, text, addIndent, 0);
    }

    public static void setPinyinTextWithSize(TextView textView, String text, boolean addIndent, int pinyinSize) {
        applyPinyinText(textView, text, addIndent, pinyinSize, WorkHeaderRole.CONTENT);
    }

    /**
     * Increments and stores the per-view sequence; any task holding an older value will see a
     * mismatch and skip applying.
     */
    private static int nextTagCounter(TextView textView) {
        int newTag = readTagCounter(textView) + 1;
        textView.setTag(2131364527, newTag);
        return newTag;
    }

    private static int readTagCounter(TextView textView) {
        Object tag = textView.getTag(2131364527);
        // No tag yet, or a non-Integer under that key, counts as 0, so the first call stores 1.
        return tag instanceof Integer ? (Integer) tag : 0;
    }

    private static void setHeaderText(TextView textView, String text, boolean addIndent, WorkHeaderRole role) {
        // Plain path: the indent is a 90 px first-line leading margin over the whole text, the
        // same one buildPinyinSpans adds.
        if (!addIndent || TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(
                    new LeadingMarginSpan.Standard(90, 0),
                    0,
                    builder.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            textView.setText(builder);
        }
        applyRoleStyle(textView, role);
    }

    private static void applyPinyinText(TextView textView, String text, boolean addIndent, int pinyinTextSize, WorkHeaderRole role) {
        if (textView == null) {
            return;
        }

        String safeText = text == null ? "" : text;
        // With pinyin off or empty text the counter still advances, so a build queued by an
        // earlier call cannot overwrite this text.
        if (!isPinyinEnabled(textView.getContext()) || TextUtils.isEmpty(safeText)) {
            nextTagCounter(textView);
            setHeaderText(textView, safeText, addIndent, role);
            return;
        }

        // Plain text shows at once; the pinyin version replaces it later.
        setHeaderText(textView, safeText, addIndent, role);

        final int expectedTag = nextTagCounter(textView);
        final Context context = textView.getContext().getApplicationContext();
        // A non-zero argument is used as given; 0 falls back to the pinyin colour from display
        // settings, via sizeOrDefault.
        final int color = sizeOrDefault(textView.getContext(), pinyinTextSize);
        // Per-role horizontal padding for each pinyin span; body text and headers read different
        // settings.
        final int roleSize = roleSize(textView.getContext(), role);
        final int generalSize = WorkDisplaySettings.getPinyinSize(textView.getContext());
        // Every setting is captured now on the UI thread, so the worker only tokenizes and builds
        // spans.
        executor.execute(new BuildSpansTask(context, safeText, color, addIndent, roleSize, generalSize, role, expectedTag, textView));
    }

    public static void bindWork(TextView textView, Works work) {
        bindWorkField(textView, work, null);
    }

    public static void bindWorkField(TextView textView, Works work, String preferredText) {
        WorkTextRenderer.showWorkAsync(textView, work, preferredText);
    }

    public static void setAuthorText(TextView textView, String author) {
        applyPinyinText(textView, author, false, 0, WorkHeaderRole.AUTHOR);
    }

    public static void bindWorkHeader(TextView titleTextView,
                                      TextView dynastyTextView,
                                      TextView authorTextView,
                                      TextView contentTextView,
                                      Works work) {
        if (work == null) {
            return;
        }
        setTitleText(titleTextView, work.getTitle());
        // The dynasty is bracketed and styled with the author role; a null dynasty becomes empty
        // text.
        setAuthorText(dynastyTextView, work.getDynasty() == null ? "" : "[" + work.getDynasty() + "]");
        setAuthorText(authorTextView, work.getAuthor());
        bindWork(contentTextView, work);
    }

    public static void setTitleText(TextView textView, String title) {
        applyPinyinText(
                textView,
                WorkDisplaySettings.normalizeInterpunct(title),
                false,
                0,
                WorkHeaderRole.TITLE
        );
    }

    public static void setContentText(TextView textView, CharSequence text, int pinyinColor) {
        setSequenceText(textView, text, pinyinColor, WorkHeaderRole.CONTENT);
    }

    public static void setTitleSequence(TextView textView, CharSequence text, int pinyinColor) {
        setSequenceText(textView, text, pinyinColor, WorkHeaderRole.TITLE);
    }

    /**
     * Takes a CharSequence so spans set by the caller survive; the background task reads the copy
     * in src, so later changes to the caller's text do not reach it.
     */
    public static void setSequenceText(TextView textView, CharSequence text, int pinyinColor, WorkHeaderRole role) {
        if (textView == null) {
            return;
        }
        CharSequence safe = text == null ? "" : text;
        if (!isPinyinEnabled(textView.getContext()) || TextUtils.isEmpty(safe)) {
            nextTagCounter(textView);
            textView.setText(safe);
            applyRoleStyle(textView, role);
            return;
        }
        textView.setText(safe);
        applyRoleStyle(textView, role);
        final int expectedTag = nextTagCounter(textView);
        final Context context = textView.getContext().getApplicationContext();
        final int color = sizeOrDefault(textView.getContext(), pinyinColor);
        final int roleSize = roleSize(textView.getContext(), role);
        final int generalSize = WorkDisplaySettings.getPinyinSize(textView.getContext());
        final SpannableStringBuilder src = new SpannableStringBuilder(safe);
        executor.execute(new ComputeSpansTask(context, src, role, roleSize, color, generalSize, expectedTag, textView));
    }

    /** 原文 -> 拼音字符串 */
    public static String toPinyinString(Context context, String text) {
        // Joins readings with single spaces and drops chars without one, so punctuation and Latin
        // letters vanish; three Han chars, for example, give three syllables separated by two
        // spaces.
        if (TextUtils.isEmpty(text)) return "";
        List<PinyinTokenizer.PinyinChar> chars = PinyinTokenizer.tokenize(context, text);
        StringBuilder result = new StringBuilder();
        for (PinyinTokenizer.PinyinChar info : chars) {
            if (TextUtils.isEmpty(info.pinyin)) {
                continue;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(info.pinyin);
        }
        return result.toString();
    }

    private static SpannableStringBuilder buildPinyinSpans(
            Context context,
            String text,
            int pinyinColor,
            boolean addIndent,
            int pinyinLetterSpacingPx,
            int generalPinyinSize,
            WorkHeaderRole role) {
        // Rebuilds the text char by char from the tokens, attaching each pinyin span to the single
        // char it belongs to.
        List<PinyinTokenizer.PinyinChar> chars = PinyinTokenizer.tokenize(context, text);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (PinyinTokenizer.PinyinChar info : chars) {
            int start = builder.length();
            builder.append(info.character);
            if (info.pinyin != null) {
                // In titles and author lines, dot-like chars get zero padding; body text pads
                // every char that has a reading.
                int padding = role != WorkHeaderRole.CONTENT && isDotLikeChar(info.character)
                        ? 0
                        : pinyinLetterSpacingPx;
                builder.setSpan(
                        new PinyinSpan(info.pinyin, pinyinColor, padding, generalPinyinSize),
                        start,
                        start + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        // The indent spans the whole text and is INCLUSIVE, so it also covers chars inserted at
        // either end.
        if (addIndent && builder.length() > 0) {
            builder.setSpan(
                    new LeadingMarginSpan.Standard(90, 0),
                    0,
                    builder.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
        }
        return builder;
    }

    /**
     * Body text uses the default spacing setting; titles and author lines use the letter-spacing
     * setting.
     */
    private static int roleSize(Context context, WorkHeaderRole role) {
        return role == WorkHeaderRole.CONTENT
                ? WorkDisplaySettings.getDefaultPinyinSpacing(context)
                : WorkDisplaySettings.getPinyinLetterSpacingPx(context);
    }

    /**
     * Called after every setText, on both the immediate and the background paths.
     */
    private static void applyRoleStyle(TextView textView, WorkHeaderRole role) {
        if (role == WorkHeaderRole.TITLE) {
            WorkDisplaySettings.applyTitleStyle(textView);
        } else if (role == WorkHeaderRole.AUTHOR) {
            WorkDisplaySettings.applyAuthorSpacing(textView);
        } else {
            WorkDisplaySettings.applyLetterSpacing(textView);
        }
    }

    private static boolean isDotLikeChar(char character) {
        return character == '\u00B7'
                || character == '\u30FB'
                || character == '\uFF0E'
                || character == '.'
                || character == '\uFE52'
                || character == '\u2022';
    }

    /**
     * True only when a PlainCharacterStyle span covers the char at index, in which case
     * ComputeSpansTask leaves that char without a pinyin span; out-of-range indexes give false.
     */
    private static boolean checkPinyinSpanAt(SpannableStringBuilder builder, int index) {
        if (index >= 0 && index < builder.length()) {
            PlainCharacterStyle[] spans = builder.getSpans(index, index + 1, PlainCharacterStyle.class);
            if (spans != null && spans.length > 0) {
                return true;
            }
        }
        return false;
    }

    private static int sizeOrDefault(Context context, int pinyinTextSize) {
        // 0 means not given and is replaced by the configured pinyin colour.
        return pinyinTextSize != 0
                ? pinyinTextSize
                : WorkDisplaySettings.getPinyinColor(context);
    }

    public static boolean isPinyinEnabled(Context context) {
        if (context == null) return false;
        // Off unless the preference is set; a null context also counts as off.
        return AppPrefs.getBooleanWithDefault(context, "WORK_SHOWS_PINYIN", false);
    }

    // 供同包的后台任务使用
    static void applyRole(TextView textView, WorkHeaderRole role) {
        applyRoleStyle(textView, role);
    }

    static boolean isSeparatorChar(char c) {
        return isDotLikeChar(c);
    }

    static boolean hasPinyinSpanAt(SpannableStringBuilder builder, int index) {
        return checkPinyinSpanAt(builder, index);
    }

    /**
     * Read on the main thread by the apply runnables to detect stale results.
     */
    static int getSequenceTag(TextView textView) {
        return readTagCounter(textView);
    }

    static SpannableStringBuilder buildSpans(
            Context context, String text, int pinyinColor, boolean addIndent,
            int pinyinLetterSpacingPx, int generalPinyinSize, WorkHeaderRole role) {
        return buildPinyinSpans(context, text, pinyinColor, addIndent, pinyinLetterSpacingPx, generalPinyinSize, role);
    }

    static Handler getMainHandler() {
        return mainHandler;
    }
}
