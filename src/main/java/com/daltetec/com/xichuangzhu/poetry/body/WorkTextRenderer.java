/*
 * Turns a Works record into the spanned text of a single TextView. The title and author line are
 * inlined at the top as a centred header, the body follows, and the body may be paired line by
 * line with translation notes. Annotated phrases get marker and reference spans. createRenderState
 * reads settings, colours and the chosen translation and annotation sources on the main thread;
 * buildText then turns that state into spans, either at once or on one background thread through
 * RenderTask and PostRenderTask. Popup text for a phrase merges stored notes, appreciation items
 * and AI text, grouped by phrase title.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.aigc.AigcTextFreeTrialStore;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.books.PurchasedBooksManager;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Renders a work's body text with its title header, translations and annotation spans.
 * Per-view state lives in view tags: the render version, the render key and the highlight text.
 */
public final class WorkTextRenderer {

    /**
     * A single worker thread, so background renders run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper; PostRenderTask results are posted here so view updates happen on
     * the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private WorkTextRenderer() {
    }

    /**
     * Snapshot of everything buildText needs, filled on the main thread by createRenderState or
     * showWorkPlain, so building the spans never has to read the view.
     */
    static final class RenderState {
        Works works;
        String content;
        String translation;
        String annotation;
        String highlight;
        String placeholderText;
        boolean translationGenerating;
        boolean translationIsPlaceholder;
        boolean workAlign;
        boolean sentenceAlign;
        boolean punctuationAlign;
        boolean aiAlign;
        boolean indentNotes;
        boolean aiTranslation;
        boolean appreciationAnnotation;
        boolean originalTranslation;
        /**
         * Set to the mode that actually supplied the translation: 1 for the work's own
         * translation, 2 for the AI path, 3 for the appreciation text.
         */
        int translationSource;
        /**
         * Same scheme as translationSource for the annotation, plus 4 when the merged mode is
         * selected; getSegments and buildSegmentsText branch on 4.
         */
        int annotationSource;
        int noteGap;
        int lineGap;
        int translationColor;
        int markerColor;
        int accentColor;
        String characterSourceText;
        String purchasedLabel;
        String notPurchasedLabel;
        int buyLabelColor;
        boolean limited;
        boolean hasTitleViews;
        String title;
        String dynastyLabel;
        String author;
        String authorId;
        int titleTextSize;
        int authorTextSize;
        int titleSpacing;
        int authorSpacing;
        /**
         * Written by buildText with the length of the prepended header; it is 0 when no header was
         * added.
         */
        int headerLength;
        float lineSpacingMultiplier;
        float lineSpacingExtra;

        private RenderState() {
        }
    }

    /**
     * Pairs the built body with the segments that map content offsets to builder offsets; segments
     * is empty when no line pair was found in the content.
     */
    private static final class SpannedResult {
        final SpannableStringBuilder text;
        final List<TextSegment> segments;

        SpannedResult(SpannableStringBuilder text, List<TextSegment> segments) {
            this.text = text;
            this.segments = segments;
        }
    }

    /**
     * Re-syncs the header's pixel size spans with the current text sizes of the sibling title and
     * author views, without rebuilding the text. It touches only as many spans as there are
     * non-empty header lines.
     */
    public static void adjustSizeSpans(TextView contentView) {
        if (contentView == null || !(contentView.getText() instanceof Spannable)) {
            return;
        }
        TextView titleView = findSiblingTextView(contentView, 2131366328, 2131364435);
        if (titleView == null) {
            return;
        }
        TextView authorView = findSiblingTextView(contentView, 2131362113, 2131364405);
        TextView dynastyView = findSiblingTextView(contentView, 2131362919, 0);
        // Sizes are clamped to at least 1 px. With no author view, the content view's own size is
        // used, matching fillTitleInfo.
        int targetTitlePx = Math.max(1, Math.round(titleView.getTextSize()));
        int targetAuthorPx = Math.max(1, authorView != null ? Math.round(authorView.getTextSize()) : Math.round(contentView.getTextSize()));
        boolean hasTitle = !TextUtils.isEmpty(titleView.getText());
        boolean hasAuthor = (authorView != null && !TextUtils.isEmpty(authorView.getText()))
                || (dynastyView != null && !TextUtils.isEmpty(dynastyView.getText()));
        // Number of header lines to adjust: 2 when both a title and an author or dynasty line
        // exist, 1 when only one of them does.
        int targetCount = (hasTitle ? 1 : 0) + (hasAuthor ? 1 : 0);
        if (targetCount == 0) {
            return;
        }
        Spannable spannable = (Spannable) contentView.getText();
        AbsoluteSizeSpan[] sizeSpans = spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class);
        if (sizeSpans == null || sizeSpans.length == 0) {
            return;
        }
        // Orders the spans by start offset so the header spans at the top of the text are visited
        // first; getSpans does not return them in position order.
        for (int i = 0; i < sizeSpans.length; i++) {
            for (int j = i + 1; j < sizeSpans.length; j++) {
                if (spannable.getSpanStart(sizeSpans[j]) < spannable.getSpanStart(sizeSpans[i])) {
                    AbsoluteSizeSpan tmp = sizeSpans[i];
                    sizeSpans[i] = sizeSpans[j];
                    sizeSpans[j] = tmp;
                }
            }
        }
        int adjusted = 0;
        for (AbsoluteSizeSpan span : sizeSpans) {
            // Dip-based sizes are left alone, so only spans created in pixels, as appendTitleStyle
            // and appendBlankLine create them, are candidates.
            if (span.getDip()) {
                continue;
            }
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // Skips the one-character newline spans from appendBlankLine, which set gap heights
            // rather than header lines.
            if (start < 0 || end - start <= 1) {
                continue;
            }
            // Worked case: with a title and an author present, targetCount is 2, so the first
            // qualifying span gets the title size and the second gets the author size. With no
            // title, the first span gets the author size and the loop stops.
            int targetPx = (adjusted == 0 && hasTitle) ? targetTitlePx : targetAuthorPx;
            if (span.getSize() != targetPx) {
                int flags = spannable.getSpanFlags(span);
                // AbsoluteSizeSpan has no setter, so the span is replaced over the same range with
                // its original flags.
                spannable.removeSpan(span);
                spannable.setSpan(new AbsoluteSizeSpan(targetPx, false), start, end, flags);
            }
            adjusted++;
            if (adjusted >= targetCount) {
                break;
            }
        }
    }

    static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * Looks in the content view's direct parent for the first id, then for the fallback id;
     * returns null when the view has no ViewGroup parent.
     */
    private static View findSiblingView(View contentView, int primaryId, int fallbackId) {
        if (contentView == null) {
            return null;
        }
        ViewGroup parent = contentView.getParent() instanceof ViewGroup
                ? (ViewGroup) contentView.getParent()
                : null;
        View view = findViewByIdSafe(parent, primaryId);
        if (view == null) {
            view = findViewByIdSafe(parent, fallbackId);
        }
        return view;
    }

    private static TextView findSiblingTextView(View contentView, int primaryId, int fallbackId) {
        View view = findSiblingView(contentView, primaryId, fallbackId);
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }

    /**
     * An id of 0 means there is no fallback, as in the single-id dynasty lookup.
     */
    private static View findViewByIdSafe(ViewGroup parent, int id) {
        if (parent == null || id == 0) {
            return null;
        }
        return parent.findViewById(id);
    }

    /**
     * Reapplies layout and paragraph spacing to the text already in the view, but only for special
     * layouts and only when line translation mode is 0.
     */
    public static void applyPoemStyle(TextView textView, Works works) {
        if (textView == null || works == null) {
            return;
        }
        if (!PoetryLayoutUtils.isSpecialLayout(works) || WorkDisplaySettings.getLineTranslationMode(textView.getContext()) != 0) {
            return;
        }
        applyLayoutStyle(textView, works);
        // Clears any PoetryLayoutUtils.ExtraDescentSpan spans left in the current text before
        // applyJustification reapplies paragraph spacing.
        removeHighlightSpans(textView.getText());
        applyJustification(textView, works, null);
    }

    /**
     * Adds paragraph spacing for special layouts only when the text has more than one line. If a
     * state is given, the text must also have no translation present or being generated, since
     * interleaved notes already carry their own gaps.
     */
    private static void applyJustification(TextView textView, Works works, RenderState state) {
        if (textView == null || works == null) {
            return;
        }
        if (!PoetryLayoutUtils.isSpecialLayout(works) || (state != null && hasExtraContent(state))) {
            return;
        }
        CharSequence text = textView.getText();
        if (text == null || !text.toString().contains("\n")) {
            return;
        }
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(text);
        PoetryLayoutUtils.applyParagraphSpacing(builder, PoetryLayoutUtils.getIndentOffset(textView.getContext()));
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Final step on the main thread for both sync and async renders: it sets the text, then
     * applies layout tweaks, selection and link handling.
     */
    private static void displayText(TextView textView, Works works, CharSequence text, RenderState state) {
        configureTextView(textView);
        // The pinyin binder sets the text unless an AI request for this work is pending; otherwise
        // setText is used and letter spacing is applied after it.
        if (WorkPinyinBinder.isPinyinEnabled(textView.getContext()) && !WorkBodyAiClient.hasAnyPending(works)) {
            WorkPinyinBinder.setContentText(textView, text, 0);
        } else {
            textView.setText(text);
            WorkDisplaySettings.applyLetterSpacing(textView);
        }
        applyJustification(textView, works, state);
        if (state != null) {
            if (state.hasTitleViews) {
                // Selection is enabled only when header views exist, that is, when the header was
                // inlined into this text.
                textView.setTextIsSelectable(true);
            }
        }
        // A link movement method is installed only when reference or author spans are present; a
        // highlight colour of 0 keeps a tapped span from being tinted.
        if (hasAnnotationSpans(text) || hasAuthorSpans(text)) {
            textView.setMovementMethod(SelectableLinkMovementMethod.getInstance());
            textView.setHighlightColor(0);
        }
        // Hides the separate title views, since the header is now part of the text.
        resetTitleLayout(textView);
    }

    public static void showWork(TextView textView, Works works) {
        showWorkAsync(textView, works, null);
    }

    /**
     * Entry point for a full render. The render version is bumped before any background work
     * starts, so a RenderTask queued by an earlier call finds a different version when it posts
     * back, and its result is ignored.
     */
    public static void showWorkAsync(TextView textView, Works works, String workId) {
        if (textView == null || works == null || works.getContent() == null) {
            return;
        }
        // Starts AI prefetches before createRenderState reads the AI caches.
        WorkBodyAiClient.prefetchAll(textView.getContext(), works);
        textView.setTag(2131366305, workId);
        RenderState state = createRenderState(textView, works, workId);
        applyLayoutStyle(textView, works);
        int renderVersion = nextRenderVersion(textView);
        // Heavy renders first show the plain content with its header at once, then build the spans
        // in the background; light renders build and display synchronously.
        if (shouldRenderAsync(state)) {
            applyRenderedText(textView, works, state);
            EXECUTOR.execute(new RenderTask(state, renderVersion, textView, works));
        } else {
            // The render key is stored here too, so a later async render of the same work skips
            // the plain placeholder step.
            textView.setTag(2131366308, getRenderKey(works));
            CharSequence rendered = buildText(state);
            displayText(textView, works, rendered, state);
        }
    }

    /**
     * Synchronously shows the body text with its title header only,
     * without translations or annotations.
     */
    public static void showWorkPlain(TextView textView, Works works) {
        if (textView == null || works == null || works.getContent() == null) {
            return;
        }
        ensureLayout(textView.getContext(), works);
        applyLayoutStyle(textView, works);
        // Bumping the version makes any background render still running for this view drop its
        // result instead of overwriting this plain text.
        nextRenderVersion(textView);
        RenderState state = new RenderState();
        state.works = works;
        state.content = normalizeContent(works.getContent());
        fillTitleInfo(textView, works, state);
        // The title is taken out of the body because prependHeader puts it back as a styled
        // header.
        state.content = stripLeadingTitle(state.content, state.title);
        SpannableStringBuilder builder = new SpannableStringBuilder(state.content);
        prependHeader(state, builder);
        textView.setText(builder);
        WorkDisplaySettings.applyLetterSpacing(textView);
        applyJustification(textView, works, null);
        if (state.hasTitleViews) {
            resetTitleLayout(textView);
        }
        textView.setTag(2131366308, getRenderKey(works));
    }

    /**
     * Async is chosen when any translation or annotation work is involved, or when the body
     * exceeds 800 chars. For example, a 500-character poem with neither renders synchronously.
     */
    private static boolean shouldRenderAsync(RenderState state) {
        return state.translationGenerating || !TextUtils.isEmpty(state.translation) || !TextUtils.isEmpty(state.annotation) ||
                state.annotationSource == 4 || state.content.length() > 800;
    }

    /**
     * Interim display for async renders. The render key is always updated, but the plain text is
     * shown only when the view held a different work, so rendering the same work again keeps its
     * current spans until the new ones arrive.
     */
    private static void applyRenderedText(TextView textView, Works works, RenderState state) {
        Object renderKey = getRenderKey(works);
        Object oldKey = textView.getTag(2131366308);
        textView.setTag(2131366308, renderKey);
        if (oldKey != null && oldKey.equals(renderKey)) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(state != null && state.content != null ? state.content : "");
        prependHeader(state, builder);
        textView.setText(builder);
        if (state != null && state.hasTitleViews) {
            resetTitleLayout(textView);
        }
    }

    /**
     * Called from PostRenderTask after its version check has passed.
     */
    static void applySpanned(TextView textView, Works works, CharSequence text, RenderState state) {
        displayText(textView, works, text, state);
    }

    static int getRenderVersion(TextView textView) {
        return readRenderVersion(textView);
    }

    /**
     * Builds the full text for a work without displaying it. It still runs all the source picking,
     * which may call WorkBodyAiClient.refreshView.
     */
    static CharSequence renderWork(TextView textView, Works works, String workId) {
        return buildText(createRenderState(textView, works, workId));
    }

    static CharSequence renderContent(RenderState state) {
        return buildText(state);
    }

    /**
     * Builds the body according to the translation state, then prepends the header, adds
     * annotation phrase spans, bolds the highlight string and sets alignment, in that order. The
     * phrase spans and the alignment both depend on the header length computed just before them.
     */
    private static CharSequence buildText(RenderState state) {
        SpannableStringBuilder builder;
        List<TextSegment> segments;
        if (state.translationGenerating) {
            // While generating, a translation equal to the placeholder counts as no AI text. The
            // aligner still emits every source line, and buildBodyText adds the placeholder once.
            String contentAi = state.placeholderText.equals(state.translation) ? "" : state.translation;
            SpannedResult result = buildBodyText(state, state.content, contentAi);
            builder = result.text;
            segments = result.segments;
        } else if (state.translationIsPlaceholder) {
            builder = new SpannableStringBuilder(state.content);
            appendLabel(state, builder);
            segments = null;
        } else {
            String contentText = state.content;
            if (!TextUtils.isEmpty(state.translation)) {
                SpannedResult result = buildBodyText(state, contentText, state.translation);
                builder = result.text;
                segments = result.segments;
            } else {
                builder = new SpannableStringBuilder(contentText);
                segments = null;
            }
        }
        int baseOffset = prependHeader(state, builder);
        state.headerLength = baseOffset;
        if (needsHeader(state)) {
            // When a header was prepended, the title sits at offset 0 of it, so its phrase offsets
            // need no map.
            if (baseOffset > 0) {
                applyPhraseSpans(state, builder, state.title, state.annotation, null, 0);
            }
            applyPhraseSpans(state, builder, state.content, state.annotation, segments, baseOffset);
        }
        // Bolding runs after the notes exist, so hasLabelSpan can keep matches inside note text
        // plain.
        if (!TextUtils.isEmpty(state.highlight)) {
            boldOccurrences(builder, state.highlight);
        }
        // Alignment starts after the header, so the header keeps the centring set by
        // appendTitleStyle.
        applyAlignment(state.works, builder, segments, baseOffset);
        return builder;
    }

    /**
     * Collects everything buildText needs. The translation is picked before the annotation, and
     * the derived flags are computed after both, because the pick methods set the
     * translationSource and annotationSource values that the flags read.
     */
    private static RenderState createRenderState(TextView textView, Works works, String workId) {
        Context context = textView.getContext();
        ensureLayout(context, works);
        RenderState state = new RenderState();
        state.works = works;
        state.content = normalizeContent(works.getContent());
        fillTitleInfo(textView, works, state);
        state.content = stripLeadingTitle(state.content, state.title);
        state.translation = pickTranslationSource(textView, works, workId, state);
        state.annotation = pickAnnotationSource(textView, works, workId, state);
        state.highlight = workId;
        state.placeholderText = context.getString(2131953875);
        // Generation only counts when the AI path supplied the translation.
        state.translationGenerating = state.translationSource == 2
                && WorkBodyAiClient.isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION);
        state.translationIsPlaceholder = state.placeholderText.equals(state.translation);
        // When nothing translates, AI annotation mode is on, and no annotation exists or is
        // pending, the placeholder becomes the translation; buildText then appends it as a label.
        if (TextUtils.isEmpty(state.translation) && !state.translationGenerating && state.annotationSource == 2
                && TextUtils.isEmpty(state.annotation)
                && !WorkBodyAiClient.isPendingFor(works, WorkBodyAiStore.Kind.ANNOTATION)) {
            state.translation = state.placeholderText;
            state.translationIsPlaceholder = true;
        }
        // buildBodyText picks its aligner in the priority workAlign, sentenceAlign,
        // punctuationAlign, aiAlign, then paragraphs; workAlign is off while generating.
        state.workAlign = WorkDisplaySettings.usesWorkTranslationUnit(context, works) && !state.translationGenerating;
        state.sentenceAlign = PoetryLineAligner.isCi(works);
        state.punctuationAlign = PoetryLineAligner.isQu(works) || PoetryLineAligner.isFu(works);
        state.aiAlign = state.translationSource == 2 && PoetryLineAligner.isPoetryForm(works);
        state.indentNotes = PoetryLineAligner.isWen(works);
        state.aiTranslation = state.translationSource == 2
                && WorkBodyAiClient.isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION);
        state.translationColor = WorkDisplaySettings.getTranslationColor(context);
        state.markerColor = WorkDisplaySettings.getAnnotationColor(context);
        state.accentColor = ContextCompat.getColor(context, 2131099749);
        state.characterSourceText = context.getString(2131953922);
        state.purchasedLabel = context.getString(2131953881);
        state.notPurchasedLabel = context.getString(2131953882);
        state.buyLabelColor = ContextCompat.getColor(context, 2131100730);
        // When isVip is false for the current user, limited turns on truncation in
        // formatSegmentText.
        state.limited = !CommonUtils2.isVip(LCUser.getCurrentUser());
        state.appreciationAnnotation = state.annotationSource == 3;
        state.originalTranslation = state.translationSource == 1;
        float density = context.getResources().getDisplayMetrics().density;
        // Gaps in px, scaled by density: at density 2.75, noteGap is round(11.0) = 11 and lineGap
        // is round(33.0) = 33, each with a floor of 1.
        state.noteGap = Math.max(1, Math.round(4f * density));
        state.lineGap = Math.max(1, Math.round(density * 12f));
        return state;
    }

    /**
     * Returns cached AI annotation text or null. On a cache miss with generation allowed and
     * nothing pending, it calls refreshView to start a request, and still returns null.
     */
    private static String fetchAnnotationAi(TextView textView, Works works, String workId,
                                            RenderState state, boolean generate) {
        // Sets annotationSource to 2 before anything else, so callers in other modes must restore
        // their own value afterwards.
        state.annotationSource = 2;
        Context context = textView.getContext();
        String cached = WorkBodyAiClient.getAiText(context, works, WorkBodyAiStore.Kind.ANNOTATION);
        // generate is true only when AI mode is chosen directly; fallback callers instead need
        // trial access for the appreciation scene.
        boolean allowGenerate = generate || AigcTrialDialogs.hasTrialAccess(context, AigcTextFreeTrialStore.Scene.APPRECIATION);
        if (!TextUtils.isEmpty(cached)) {
            // With a cached result and no pending request, loadAppreciation is called for the
            // view.
            if (!WorkBodyAiClient.hasAnyPending(works)) {
                WorkBodyAiClient.loadAppreciation(textView, works, workId);
            }
            return cached;
        }
        // A request already in flight is not started again.
        if (WorkBodyAiClient.isPendingFor(works, WorkBodyAiStore.Kind.ANNOTATION)) {
            return null;
        }
        if (!allowGenerate) {
            return null;
        }
        WorkBodyAiClient.refreshView(textView, works, WorkBodyAiStore.Kind.ANNOTATION, workId);
        return null;
    }

    /**
     * Works like fetchAnnotationAi, but the return value tells three states apart: cached text, an
     * empty string while a translation is being generated, or null when nothing is available or a
     * request is only pending.
     */
    private static String fetchTranslationAi(TextView textView, Works works, String workId,
                                             RenderState state, boolean generate) {
        state.translationSource = 2;
        Context context = textView.getContext();
        String cached = WorkBodyAiClient.getAiText(context, works, WorkBodyAiStore.Kind.TRANSLATION);
        boolean allowGenerate = generate || AigcTrialDialogs.hasTrialAccess(context, AigcTextFreeTrialStore.Scene.TRANSLATION);
        if (!TextUtils.isEmpty(cached)) {
            // When resetMismatchedTranslation reports true for the cached text, regeneration is
            // requested if allowed. While that runs, an empty string is returned instead of the
            // cached text; otherwise the cached text is returned.
            if (WorkBodyAiClient.resetMismatchedTranslation(context, works, cached)) {
                if (allowGenerate) {
                    WorkBodyAiClient.refreshView(textView, works, WorkBodyAiStore.Kind.TRANSLATION, workId);
                }
                if (WorkBodyAiClient.isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION)) {
                    return "";
                }
            } else if (!WorkBodyAiClient.hasAnyPending(works)) {
                WorkBodyAiClient.loadAppreciation(textView, works, workId);
            }
            return cached;
        }
        if (WorkBodyAiClient.isPendingFor(works, WorkBodyAiStore.Kind.TRANSLATION)) {
            return null;
        }
        if (!allowGenerate) {
            return null;
        }
        // After requesting, pending wins over generating: a pending request gives null, and
        // generation gives an empty string.
        WorkBodyAiClient.refreshView(textView, works, WorkBodyAiStore.Kind.TRANSLATION, workId);
        if (WorkBodyAiClient.isPendingFor(works, WorkBodyAiStore.Kind.TRANSLATION)) {
            return null;
        }
        return WorkBodyAiClient.isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION) ? "" : null;
    }

    /**
     * Resolves the annotation text by mode: 0 none, 2 AI only, 4 merged, 3 appreciation first, 1
     * stored annotation first. Each branch records in annotationSource which source won.
     */
    private static String pickAnnotationSource(TextView textView, Works works, String workId, RenderState state) {
        int source = WorkDisplaySettings.getWorkInlineAnnotationMode(textView.getContext());
        if (source == 0) {
            return null;
        }
        if (source == 2) {
            return fetchAnnotationAi(textView, works, workId, state, true);
        }
        if (source == 4) {
            state.annotationSource = 4;
            String appreciation = AppreciationManager.buildAnnotationText(works);
            String annotation = getAnnotationOrNull(works);
            // The AI fetch runs before the priority check, so it may start a request even when a
            // stored annotation wins. It also overwrites annotationSource, hence the reset to 4 on
            // the next line.
            String ai = fetchAnnotationAi(textView, works, workId, state, false);
            state.annotationSource = 4;
            if (!TextUtils.isEmpty(annotation)) {
                return annotation;
            }
            if (!TextUtils.isEmpty(appreciation)) {
                return appreciation;
            }
            return ai;
        }
        String appreciation = AppreciationManager.buildAnnotationText(works);
        String annotation = getAnnotationOrNull(works);
        // hasAi gates the later fallbacks: without unresolved articles, mode 3 returns null before
        // trying the stored annotation, and mode 1 returns null before trying AI.
        boolean hasAi = AppreciationManager.hasUnresolvedArticles(works);
        if (source == 3) {
            if (!TextUtils.isEmpty(appreciation)) {
                state.annotationSource = 3;
                return appreciation;
            }
            if (!hasAi) {
                return null;
            }
            if (!TextUtils.isEmpty(annotation)) {
                state.annotationSource = 1;
                return annotation;
            }
            return fetchAnnotationAi(textView, works, workId, state, false);
        }
        if (source == 1) {
            if (!TextUtils.isEmpty(annotation)) {
                state.annotationSource = 1;
                return annotation;
            }
            if (!TextUtils.isEmpty(appreciation)) {
                state.annotationSource = 3;
                return appreciation;
            }
            if (!hasAi) {
                return null;
            }
            return fetchAnnotationAi(textView, works, workId, state, false);
        }
        return null;
    }

    /**
     * Follows the same ordering as pickAnnotationSource, with appreciation text from
     * findArticleTitle and the later fallbacks gated by AppreciationManager.isLoaded.
     */
    private static String pickTranslationSource(TextView textView, Works works, String workId, RenderState state) {
        int source = WorkDisplaySettings.getLineTranslationMode(textView.getContext());
        if (source == 0) {
            return null;
        }
        if (source == 2) {
            return fetchTranslationAi(textView, works, workId, state, true);
        }
        String appreciation = AppreciationManager.findArticleTitle(works);
        String translation = getTranslationOrNull(works);
        boolean hasAi = AppreciationManager.isLoaded(works);
        if (source == 3) {
            if (!TextUtils.isEmpty(appreciation)) {
                state.translationSource = 3;
                return appreciation;
            }
            if (!hasAi) {
                return null;
            }
            if (!TextUtils.isEmpty(translation)) {
                state.translationSource = 1;
                return translation;
            }
            return fetchTranslationAi(textView, works, workId, state, false);
        }
        if (source == 1) {
            if (!TextUtils.isEmpty(translation)) {
                state.translationSource = 1;
                return translation;
            }
            if (!TextUtils.isEmpty(appreciation)) {
                state.translationSource = 3;
                return appreciation;
            }
            if (!hasAi) {
                return null;
            }
            return fetchTranslationAi(textView, works, workId, state, false);
        }
        return null;
    }

    /**
     * True when translation notes will be interleaved or are being generated; such text skips
     * paragraph spacing.
     */
    private static boolean hasExtraContent(RenderState state) {
        return state.translationGenerating || !TextUtils.isEmpty(state.translation);
    }

    /**
     * Detects clickable annotation spans so displayText knows to install link handling.
     */
    private static boolean hasAnnotationSpans(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return false;
        }
        ReferenceSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ReferenceSpan.class);
        return spans != null && spans.length > 0;
    }

    private static boolean hasAuthorSpans(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return false;
        }
        AuthorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), AuthorSpan.class);
        return spans != null && spans.length > 0;
    }

    /**
     * Leaves non-spannable text untouched.
     */
    private static void removeHighlightSpans(CharSequence text) {
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        PoetryLayoutUtils.ExtraDescentSpan[] spans = spannable.getSpans(0, spannable.length(),
                PoetryLayoutUtils.ExtraDescentSpan.class);
        for (PoetryLayoutUtils.ExtraDescentSpan span : spans) {
            spannable.removeSpan(span);
        }
    }

    /**
     * Hides the title-related sibling views and widens the content view to match its parent, since
     * the header now lives inside the text. Returns early when the first lookup finds nothing.
     */
    private static void resetTitleLayout(TextView contentView) {
        View titleView = findSiblingView(contentView, 2131366328, 2131364435);
        if (titleView == null) {
            return;
        }
        hideView(findSiblingView(contentView, 2131366328, 2131364435));
        hideView(findSiblingView(contentView, 2131362918, 2131364404));
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params != null && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setLayoutParams(params);
        }
    }

    private static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a non-empty layout string from WorksDao.findLocalIdOf into the work, so the layout
     * checks later in the render see it; an empty result leaves the work's layout as it was.
     */
    private static void ensureLayout(Context context, Works works) {
        if (context == null || works == null) {
            return;
        }
        WorksDao dao = new WorksDao(context);
        String layout = dao.findLocalIdOf(works);
        if (!TextUtils.isEmpty(layout)) {
            works.setLayout(layout);
        }
    }

    /**
     * Finds phrase from fromIndex. If it is not found and contains newlines, the search is retried
     * with the newlines removed, e.g. "ab\ncd" is retried as "abcd". A negative fromIndex is
     * treated as 0.
     */
    private static int indexOfIgnoringNewlines(String source, String phrase, int fromIndex) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(phrase)) {
            return -1;
        }
        int start = Math.max(0, fromIndex);
        int index = source.indexOf(phrase, start);
        if (index >= 0) {
            return index;
        }
        String stripped = phrase.replace("\n", "");
        if (stripped.equals(phrase)) {
            return -1;
        }
        return source.indexOf(stripped, start);
    }

    /**
     * Inserts a header at offset 0 and returns its length, which callers use to shift body
     * offsets. Worked case: a 3-char title gives title plus newline, 4 chars; dynasty label "[X]"
     * with author "Y" gives "[X] Y" plus newline, 6 chars; the result is 10. Returns 0 when there
     * are no title views or both lines are empty.
     */
    private static int prependHeader(RenderState state, SpannableStringBuilder builder) {
        if (state == null || !state.hasTitleViews || builder == null) {
            return 0;
        }
        SpannableStringBuilder header = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(state.title)) {
            int start = header.length();
            header.append(state.title);
            header.append('\n');
            appendTitleStyle(header, start, header.length(), state.titleTextSize, state.titleSpacing, state);
        }
        String authorLine = state.dynastyLabel;
        if (!TextUtils.isEmpty(state.author)) {
            if (TextUtils.isEmpty(authorLine)) {
                authorLine = state.author;
            } else {
                authorLine = state.dynastyLabel + " " + state.author;
            }
        }
        if (!TextUtils.isEmpty(authorLine)) {
            int start = header.length();
            header.append(authorLine);
            int authorEnd = header.length();
            header.append('\n');
            appendTitleStyle(header, start, header.length(), state.authorTextSize, state.authorSpacing, state);
            if (!TextUtils.isEmpty(state.authorId)) {
                // The author span stops before the newline, so only the author text itself is
                // clickable.
                header.setSpan(new AuthorSpan(state.authorId), start, authorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (header.length() == 0) {
            return 0;
        }
        // Each header line ends in a newline, so the body always starts on its own line.
        builder.insert(0, header);
        return header.length();
    }

    /**
     * Header line style: px size, centre alignment and bottom padding over the whole line,
     * including its newline.
     */
    private static void appendTitleStyle(SpannableStringBuilder builder, int start, int end, int textSize,
                                         int spacing, RenderState state) {
        builder.setSpan(new AbsoluteSizeSpan(Math.max(1, textSize), false), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new BottomPaddingSpan(toLineSpacing(Math.max(1, spacing), state)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // Compensates a pixel gap for the view's line spacing extra and multiplier.
    private static int toLineSpacing(int spacing, RenderState state) {
        float multiplier;
        // Worked case: spacing 24, extra 4 and multiplier 1.25 give (24 - 4) / 1.25 = 16. A result
        // under 1 becomes 1, and a non-positive multiplier is treated as 1.
        if (state == null || (multiplier = state.lineSpacingMultiplier) <= 0f) {
            multiplier = 1f;
        }
        return Math.max(1, Math.round((spacing - (state != null ? state.lineSpacingExtra : 0f)) / multiplier));
    }

    /**
     * Fills the title, dynasty label, author and author object id. Only when a title view sibling
     * exists does it also read the sizes and spacing that prependHeader needs; hasTitleViews
     * decides whether any header is built.
     */
    private static void fillTitleInfo(TextView contentView, Works works, RenderState state) {
        state.title = works.getTitle() == null ? "" : works.getTitle().replace("\r", "").trim();
        String dynasty = works.getDynasty() == null ? "" : works.getDynasty().trim();
        // For example, dynasty "X" becomes "[X]"; an empty dynasty stays empty.
        state.dynastyLabel = TextUtils.isEmpty(dynasty) ? "" : "[" + dynasty + "]";
        state.author = works.getAuthor() == null ? "" : works.getAuthor().trim();
        LCObject author = works.getLCObject("author");
        // The author id comes from the linked author object's id, not the author name, and it is
        // what AuthorSpan later receives.
        state.authorId = author == null ? "" : author.getObjectId();
        TextView titleView = findSiblingTextView(contentView, 2131366328, 2131364435);
        state.hasTitleViews = titleView != null;
        if (!state.hasTitleViews) {
            return;
        }
        TextView authorView = findSiblingTextView(contentView, 2131362113, 2131364405);
        state.titleTextSize = Math.round(titleView.getTextSize());
        state.authorTextSize = authorView != null ? Math.round(authorView.getTextSize()) : Math.round(contentView.getTextSize());
        state.titleSpacing = contentView.getResources().getDimensionPixelSize(2131166305);
        state.authorSpacing = contentView.getResources().getDimensionPixelSize(2131166301);
        state.lineSpacingMultiplier = contentView.getLineSpacingMultiplier();
        state.lineSpacingExtra = contentView.getLineSpacingExtra();
        // Keeps the divisor in toLineSpacing positive.
        if (state.lineSpacingMultiplier <= 0f) {
            state.lineSpacingMultiplier = 1f;
        }
    }

    /**
     * Removes a duplicate title line from the start of the body. Worked case: "\nT\n\nbody" with
     * title "T" gives "body", while "T2\nbody" is left unchanged because the title must be
     * followed by a line break or the end of the content.
     */
    private static String stripLeadingTitle(String content, String title) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
            return content;
        }
        int index = 0;
        while (index < content.length() && (content.charAt(index) == '\n' || content.charAt(index) == '\r')) {
            index++;
        }
        if (index >= content.length() || !content.startsWith(title, index)) {
            return content;
        }
        int end = index + title.length();
        if (end < content.length() && !(content.charAt(end) == '\n' || content.charAt(end) == '\r')) {
            return content;
        }
        while (end < content.length() && (content.charAt(end) == '\n' || content.charAt(end) == '\r')) {
            end++;
        }
        return content.substring(end);
    }

    /**
     * Forces full width, aligns special or "indent" layouts to the start and centres the rest,
     * then lets PoetryLayoutUtils apply its own layout settings.
     */
    private static void applyLayoutStyle(TextView textView, Works works) {
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (params != null && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setLayoutParams(params);
        }
        if (PoetryLayoutUtils.isSpecialLayout(works) || (works != null && "indent".equals(works.getLayout()))) {
            textView.setGravity(Gravity.START);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
        PoetryLayoutUtils.applyLayout(textView, works);
    }

    /**
     * Uses simple line breaking and no hyphenation on every API level; phrase-based word breaking
     * is added only on API 33 and above, where that call exists.
     */
    private static void configureTextView(TextView textView) {
        int sdkInt = Build.VERSION.SDK_INT;
        textView.setBreakStrategy(android.text.Layout.BREAK_STRATEGY_SIMPLE);
        textView.setHyphenationFrequency(android.text.Layout.HYPHENATION_FREQUENCY_NONE);
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            textView.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
        }
    }

    /**
     * Removes carriage returns so offsets line up with text split on line feeds; null becomes an
     * empty string.
     */
    private static String normalizeContent(String content) {
        return content == null ? "" : content.replace("\r", "");
    }

    /**
     * Interleaves source lines with their translations. For each source line found in contentText,
     * it records where that line landed in the builder, so phrase offsets computed against
     * contentText can be mapped later.
     */
    private static SpannedResult buildBodyText(RenderState state, String contentText, String aiText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<TextSegment> segments = new ArrayList<>();
        boolean aiSource = state.aiTranslation;
        boolean noAlignment = state.indentNotes;
        List<PoetryLineAligner.LinePair> pairs;
        if (state.workAlign) {
            pairs = PoetryLineAligner.alignForWork(state.works, contentText, aiText, aiSource, state.originalTranslation);
        } else if (state.sentenceAlign) {
            pairs = PoetryLineAligner.alignSmart(contentText, aiText, aiSource);
        } else if (state.punctuationAlign) {
            pairs = PoetryLineAligner.alignFallback(contentText, aiText, aiSource);
        } else if (state.aiAlign) {
            pairs = PoetryLineAligner.alignNumbered(contentText, aiText, aiSource);
        } else {
            pairs = PoetryLineAligner.alignParagraphs(contentText, aiText, aiSource);
        }
        int translationColor = state.translationColor;
        String placeholder = state.placeholderText;
        int searchStart = 0;
        boolean placeholderAdded = false;
        boolean isFirst = true;
        for (int i = 0; i < pairs.size(); i++) {
            PoetryLineAligner.LinePair pair = pairs.get(i);
            // Blank pairs add nothing, not even a gap.
            if (pair.isBlank()) {
                continue;
            }
            // lineGap separates one pair from the next; noteGap separates a line from its note.
            if (!isFirst) {
                appendBlankLine(builder, state.lineGap);
            }
            isFirst = false;
            String source = trimWhitespace(pair.source);
            // Searching from the end of the previous match keeps repeated lines matched in order;
            // the whole content is searched again only if that fails.
            int matchedIndex = indexOfIgnoringNewlines(contentText, source, searchStart);
            if (matchedIndex < 0) {
                matchedIndex = indexOfIgnoringNewlines(contentText, source, 0);
            }
            int start = builder.length();
            builder.append(source);
            if (matchedIndex >= 0) {
                int originalEnd = matchedIndex + source.length();
                // Unmatched lines get no segment, so phrases inside them are later dropped by
                // mapOffset.
                segments.add(new TextSegment(matchedIndex, originalEnd, start));
                searchStart = matchedIndex + source.length();
            }
            if (!TextUtils.isEmpty(pair.translation)) {
                appendBlankLine(builder, state.noteGap);
                appendNote(builder, pair.translation, translationColor, noAlignment);
            } else if (aiSource && !placeholderAdded) {
                appendBlankLine(builder, state.noteGap);
                appendNote(builder, placeholder, translationColor, noAlignment);
                placeholderAdded = true;
            }
        }
        return new SpannedResult(builder, segments);
    }

    /**
     * Appends a note line in the translation colour at 0.8 size. PlainCharacterStyle marks it so
     * boldOccurrences leaves it alone.
     */
    private static void appendNote(SpannableStringBuilder builder, String text, int color, boolean indent) {
        int start = builder.length();
        builder.append(trimWhitespace(text));
        int end = builder.length();
        builder.setSpan(new PlainCharacterStyle(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Adds a 90 px indent only when indentNotes is set and the note is non-empty.
        if (indent && start < end) {
            int margin = 90;
            builder.setSpan(new LeadingMarginSpan.Standard(margin, 0), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Appends the placeholder on its own line, styled the same way as a note.
     */
    private static void appendLabel(RenderState state, SpannableStringBuilder builder) {
        if (builder.length() > 0) {
            builder.append('\n');
        }
        int start = builder.length();
        builder.append(state.placeholderText);
        int end = builder.length();
        builder.setSpan(new PlainCharacterStyle(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(state.translationColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Finds annotated phrases in text, maps each one to builder offsets, and attaches a marker
     * span plus a ReferenceSpan that carries the popup text and aliases.
     */
    private static void applyPhraseSpans(RenderState state, SpannableStringBuilder builder, String text,
                                         String aiText, List<TextSegment> segments, int baseOffset) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        List<QuoteParser.AnnotationItem> items = getSegments(state, aiText);
        if (items.isEmpty()) {
            return;
        }
        List<QuoteParser.AnnotationRange> ranges = QuoteParser.annotate(text, items);
        for (QuoteParser.AnnotationRange range : ranges) {
            int highlightStart = QuoteParser.trimStart(text, range.start, range.end);
            int highlightEnd = QuoteParser.trimEnd(text, highlightStart, range.end);
            // Ranges that trim down to nothing are skipped.
            if (highlightStart >= highlightEnd) {
                continue;
            }
            // Only the start offset is mapped through segments; -1 means the start is not in any
            // copied source line, so the phrase is skipped.
            int mappedStart = mapOffset(highlightStart, segments);
            if (mappedStart < 0) {
                continue;
            }
            // For example, baseOffset 10, mappedStart 5 and a phrase length of 3 give a span from
            // 15 to 18.
            int spannedStart = baseOffset + mappedStart;
            int spannedEnd = spannedStart + (highlightEnd - highlightStart);
            // Ranges that would reach past the end of the builder are dropped.
            if (spannedStart >= builder.length() || spannedEnd > builder.length()) {
                continue;
            }
            String phrase = text.substring(highlightStart, highlightEnd);
            builder.setSpan(new MarkerSpan(state.markerColor), spannedStart, spannedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence annotation = buildSegmentsText(state, phrase, range.item, items);
            List<String> extras = QuoteParser.findAliases(phrase, items);
            builder.setSpan(new ReferenceSpan(phrase, annotation, extras), spannedStart, spannedEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Mode 4 merges all sources; appreciation mode uses the collected items when any exist;
     * otherwise the annotation text is parsed.
     */
    private static List<QuoteParser.AnnotationItem> getSegments(RenderState state, String annotationText) {
        if (state.annotationSource == 4) {
            return collectSegments(state.works);
        }
        if (state.appreciationAnnotation) {
            List<QuoteParser.AnnotationItem> items = AppreciationManager.collectAnnotationItems(state.works);
            if (!items.isEmpty()) {
                return items;
            }
        }
        return QuoteParser.parseItems(annotationText);
    }

    /**
     * Translates an offset in the content to an offset in the body before the header. Worked case:
     * segment (10, 18, 25) maps 12 to 27, while 18 lies outside it and gives -1 if no other
     * segment contains it. Null segments mean identity.
     */
    private static int mapOffset(int offset, List<TextSegment> segments) {
        if (segments == null) {
            return offset;
        }
        for (TextSegment segment : segments) {
            if (offset >= segment.sourceStart && offset < segment.sourceEnd) {
                return segment.targetStart + (offset - segment.sourceStart);
            }
        }
        return -1;
    }

    /**
     * Aligns from baseOffset to the end: indented layouts get normal alignment plus a leading
     * margin, and all others are centred.
     */
    private static void applyAlignment(Works works, SpannableStringBuilder builder,
                                       List<TextSegment> segments, int baseOffset) {
        if (works == null || builder == null || builder.length() == 0) {
            return;
        }
        int start = Math.max(0, baseOffset);
        if (start >= builder.length()) {
            return;
        }
        boolean justify = PoetryLayoutUtils.isIndentedLayout(works);
        Layout.Alignment alignment = justify ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER;
        builder.setSpan(new AlignmentSpan.Standard(alignment), start, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (justify) {
            applyIndent(works, builder, segments, baseOffset);
        }
    }

    private static void applyIndent(Works works, SpannableStringBuilder builder,
                                    List<TextSegment> segments, int baseOffset) {
        if (works == null || builder == null || builder.length() == 0) {
            return;
        }
        if (!PoetryLayoutUtils.isIndentedLayout(works)) {
            return;
        }
        int start = Math.max(0, baseOffset);
        // For wen works, only the copied source lines get the 90 px margin, so interleaved notes
        // keep their own margin. Segment offsets are relative to the body, so baseOffset is added.
        if (PoetryLineAligner.isWen(works) && segments != null && !segments.isEmpty()) {
            int margin = 90;
            for (TextSegment segment : segments) {
                int lineStart = segment.targetStart + start;
                int lineEnd = lineStart + (segment.sourceEnd - segment.sourceStart);
                if (lineEnd <= lineStart || lineEnd > builder.length()) {
                    continue;
                }
                builder.setSpan(new LeadingMarginSpan.Standard(margin, 0), lineStart, lineEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return;
        }
        if (start >= builder.length()) {
            return;
        }
        int margin = 90;
        // Inclusive flags let the margin span grow with text inserted at its edges.
        builder.setSpan(new LeadingMarginSpan.Standard(margin, 0), start, builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Bolds every occurrence of target outside note text. index advances by 1, so overlapping hits
     * count: "aa" in "aaa" is bolded from 0 to 2 and from 1 to 3.
     */
    private static void boldOccurrences(SpannableStringBuilder builder, String target) {
        String text = builder.toString();
        int index = 0;
        while (index < text.length()) {
            index = text.indexOf(target, index);
            if (index < 0) {
                return;
            }
            int end = index + target.length();
            if (!hasLabelSpan(builder, index, end)) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), index, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index++;
        }
    }

    /**
     * Any PlainCharacterStyle overlapping the range counts.
     */
    private static boolean hasLabelSpan(SpannableStringBuilder builder, int start, int end) {
        PlainCharacterStyle[] spans = builder.getSpans(start, end, PlainCharacterStyle.class);
        return spans != null && spans.length > 0;
    }

    /**
     * Builds the merged item list for mode 4: appreciation items, with type 0 retagged as 1, then
     * stored annotation items tagged 2, then AI annotation items tagged 3. The application context
     * is used because no view is available here.
     */
    private static List<QuoteParser.AnnotationItem> collectSegments(Works works) {
        List<QuoteParser.AnnotationItem> result = new ArrayList<>();
        List<QuoteParser.AnnotationItem> appreciation = AppreciationManager.collectAnnotationItems(works);
        if (appreciation != null) {
            for (QuoteParser.AnnotationItem item : appreciation) {
                if (item == null) {
                    continue;
                }
                QuoteParser.AnnotationItem current = item;
                if (current.type == 0) {
                    current = current.withType(1);
                }
                result.add(current);
            }
        }
        String annotation = getAnnotationOrNull(works);
        if (!TextUtils.isEmpty(annotation)) {
            List<QuoteParser.AnnotationItem> items = QuoteParser.parseItems(annotation);
            for (QuoteParser.AnnotationItem item : items) {
                result.add(item.withType(2));
            }
        }
        String ai = WorkBodyAiClient.getAiText(XichuangzhuApplication.getAppContext(), works, WorkBodyAiStore.Kind.ANNOTATION);
        if (!TextUtils.isEmpty(ai)) {
            List<QuoteParser.AnnotationItem> items = QuoteParser.parseItems(ai);
            for (QuoteParser.AnnotationItem item : items) {
                result.add(item.withType(3));
            }
        }
        return result;
    }

    /**
     * Returns null for null, empty or whitespace-only annotations, so callers can test the result
     * with isEmpty.
     */
    private static String getAnnotationOrNull(Works works) {
        if (works == null) {
            return null;
        }
        String annotation = works.getAnnotation();
        if (TextUtils.isEmpty(annotation) || TextUtils.isEmpty(annotation.trim())) {
            return null;
        }
        return annotation;
    }

    /**
     * Applies the same blank check, then keeps only the first translation section.
     */
    private static String getTranslationOrNull(Works works) {
        if (works == null) {
            return null;
        }
        String translation = works.getTranslation();
        if (TextUtils.isEmpty(translation) || TextUtils.isEmpty(translation.trim())) {
            return null;
        }
        return PoetryLineAligner.firstTranslationSection(translation);
    }

    /**
     * Trims line breaks, spaces, tabs, the no-break space and the ideographic space from both
     * ends; String.trim would keep the last two. Null becomes "".
     */
    private static String trimWhitespace(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isWhitespace(char ch) {
        return ch == '\n' || ch == '\r' || ch == ' ' || ch == '\t' || ch == '\u00a0' || ch == '\u3000';
    }

    /**
     * Versions start at 1 on a fresh view, since a missing tag reads as 0.
     */
    private static int nextRenderVersion(TextView textView) {
        int version = readRenderVersion(textView) + 1;
        textView.setTag(2131366307, version);
        return version;
    }

    private static int readRenderVersion(TextView textView) {
        Object tag = textView.getTag(2131366307);
        if (tag instanceof Integer) {
            return (Integer) tag;
        }
        return 0;
    }

    /**
     * Uses objectId when present, else the Works instance itself, so unsaved works are compared
     * with Works.equals.
     */
    private static Object getRenderKey(Works works) {
        String objectId = works.getObjectId();
        return TextUtils.isEmpty(objectId) ? works : objectId;
    }

    /**
     * Appends a newline whose size span sets the gap height in px, with a minimum of 1.
     */
    private static void appendBlankLine(SpannableStringBuilder builder, int lineEndSpacing) {
        int start = builder.length();
        builder.append('\n');
        builder.setSpan(new AbsoluteSizeSpan(Math.max(1, lineEndSpacing), false), start, start + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Adds extraPadding below the last line of its span only, found by checking end against the
     * span end, so a wrapped title gets the gap once, below its final line.
     */
    private static final class BottomPaddingSpan implements LineHeightSpan {
        private final int extraPadding;

        BottomPaddingSpan(int extraPadding) {
            this.extraPadding = Math.max(0, extraPadding);
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                                 Paint.FontMetricsInt fontMetricsInt) {
            if (extraPadding <= 0) {
                return;
            }
            if (!(text instanceof Spanned)) {
                return;
            }
            int spanEnd = ((Spanned) text).getSpanEnd(this);
            if (end < spanEnd) {
                return;
            }
            fontMetricsInt.descent += extraPadding;
            fontMetricsInt.bottom += extraPadding;
        }
    }

    /**
     * An empty value on either side counts as the same, so no group title is drawn for an empty
     * key.
     */
    private static boolean isSameOrEmpty(String first, String second) {
        return TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || first.equals(second);
    }

    /**
     * Phrase spans are added only for a real annotation or for merged mode; the placeholder string
     * never counts as an annotation.
     */
    private static boolean needsHeader(RenderState state) {
        if (state.placeholderText.equals(state.annotation)) {
            return false;
        }
        if (!TextUtils.isEmpty(state.annotation)) {
            return true;
        }
        return state.annotationSource == 4;
    }

    /**
     * Returns the trimmed content. When limited is set, unbought book items and AI items are cut
     * to 5 code points plus "....", so 12 code points give the first 5 and then "....". Counting
     * code points keeps surrogate pairs whole.
     */
    private static String formatSegmentText(RenderState state, QuoteParser.AnnotationItem item) {
        if (item == null || TextUtils.isEmpty(item.content)) {
            return "";
        }
        String content = item.content.trim();
        int type = segmentKind(item);
        boolean ownedBook = type == 1 && PurchasedBooksManager.getInstance().isBought(item.source);
        if (state.limited && ((type == 1 && !ownedBook) || type == 3)) {
            int codePointCount = content.codePointCount(0, content.length());
            if (codePointCount <= 5) {
                return content;
            }
            int end = content.offsetByCodePoints(0, 5);
            return content.substring(0, end) + "....";
        }
        return content;
    }

    /**
     * Explicit types 1 to 3 pass through. Otherwise, an item with neither source nor extra is type
     * 2, and any other item is type 1.
     */
    private static int segmentKind(QuoteParser.AnnotationItem item) {
        int source = item.type;
        if (source == 3 || source == 2 || source == 1) {
            return source;
        }
        if (TextUtils.isEmpty(item.source) && TextUtils.isEmpty(item.extra)) {
            return 2;
        }
        return 1;
    }

    /**
     * Separates entries with a blank line; book entries also get a source line.
     */
    private static void appendSegment(SpannableStringBuilder builder, RenderState state,
                                      QuoteParser.AnnotationItem item) {
        if (item == null || TextUtils.isEmpty(item.content)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append("\n\n");
        }
        builder.append(formatSegmentText(state, item));
        if (segmentKind(item) == 1) {
            appendSourceLine(builder, state, item);
        }
    }

    /**
     * Adds a line made of a fixed prefix, the wrapped title, a tab and the purchase label. It is
     * skipped when wrapTitle yields nothing, and BookLinkSpan is added only when a source id
     * exists.
     */
    private static void appendSourceLine(SpannableStringBuilder builder, RenderState state,
                                         QuoteParser.AnnotationItem item) {
        String title = AppreciationManager.wrapTitle(item.extra);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        builder.append('\n');
        boolean purchased = PurchasedBooksManager.getInstance().isBought(item.source);
        String buyText = purchased ? state.purchasedLabel : state.notPurchasedLabel;
        int start = builder.length();
        builder.append("\u51fa\u5904\uff1a").append(title).append('\t').append(buyText);
        int end = builder.length();
        builder.setSpan(new SourceLabelSpan(title, buyText, state.accentColor, state.accentColor, state.buyLabelColor),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(item.source)) {
            builder.setSpan(new BookLinkSpan(item.source), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Used for type 2 entries in grouped text: it has the same line layout as appendSourceLine,
     * with the characterSourceText label, all in the accent colour.
     */
    private static void appendSourceTag(SpannableStringBuilder builder, RenderState state) {
        if (TextUtils.isEmpty(state.characterSourceText)) {
            return;
        }
        builder.append('\n');
        int start = builder.length();
        builder.append("\u51fa\u5904\uff1a").append(state.characterSourceText);
        int end = builder.length();
        builder.setSpan(new SourceLabelSpan(state.characterSourceText, "", state.accentColor, state.accentColor,
                        state.accentColor),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds the popup text for one phrase from its related items. It falls back to the current
     * item's own text when nothing related is found or nothing was written.
     */
    private static CharSequence buildSegmentsText(RenderState state, String query, QuoteParser.AnnotationItem currentItem, List<QuoteParser.AnnotationItem> segments) {
        List<QuoteParser.AnnotationItem> filtered = QuoteParser.relatedItems(query, currentItem, segments);
        if (filtered.isEmpty()) {
            if (currentItem == null) {
                return "";
            }
            return formatSegmentText(state, currentItem);
        }
        // Merged mode orders the entries by kind within each group.
        if (state.annotationSource == 4) {
            return buildGroupedText(state, filtered, currentItem, query);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Map<String, List<QuoteParser.AnnotationItem>> grouped = groupByKey(filtered, query);
        for (Map.Entry<String, List<QuoteParser.AnnotationItem>> entry : grouped.entrySet()) {
            // The group title is omitted for the phrase's own group.
            if (!isSameOrEmpty(entry.getKey(), query)) {
                appendGroupTitle(builder, state, entry.getKey());
            }
            List<QuoteParser.AnnotationItem> items = entry.getValue();
            for (QuoteParser.AnnotationItem item : items) {
                appendSegment(builder, state, item);
            }
        }
        if (builder.length() == 0 && currentItem != null) {
            return formatSegmentText(state, currentItem);
        }
        return builder;
    }

    /**
     * Within each title group, book entries come first with source lines, then stored annotations
     * with a source tag, then AI entries. Each entry's text carries an IndexHolder with its kind.
     */
    private static CharSequence buildGroupedText(RenderState state, List<QuoteParser.AnnotationItem> segments,
                                                 QuoteParser.AnnotationItem currentItem, String query) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Map<String, List<QuoteParser.AnnotationItem>> grouped = groupByKey(segments, query);
        for (Map.Entry<String, List<QuoteParser.AnnotationItem>> entry : grouped.entrySet()) {
            if (!isSameOrEmpty(entry.getKey(), query)) {
                appendGroupTitle(builder, state, entry.getKey());
            }
            List<QuoteParser.AnnotationItem> bookItems = new ArrayList<>();
            List<QuoteParser.AnnotationItem> appItems = new ArrayList<>();
            List<QuoteParser.AnnotationItem> aiItems = new ArrayList<>();
            for (QuoteParser.AnnotationItem item : entry.getValue()) {
                int type = segmentKind(item);
                if (type == 3) {
                    aiItems.add(item);
                } else if (type == 2) {
                    appItems.add(item);
                } else {
                    bookItems.add(item);
                }
            }
            appendGroup(builder, state, bookItems, 1, true);
            appendGroup(builder, state, appItems, 2, false);
            appendGroup(builder, state, aiItems, 3, false);
        }
        if (builder.length() == 0 && currentItem != null) {
            return formatSegmentText(state, currentItem);
        }
        return builder;
    }

    /**
     * Appends non-empty items separated by blank lines; a type 2 group without source lines gets
     * the source tag after each entry.
     */
    private static void appendGroup(SpannableStringBuilder builder, RenderState state,
                                    List<QuoteParser.AnnotationItem> items, int type, boolean sourceLine) {
        for (QuoteParser.AnnotationItem item : items) {
            if (item == null || TextUtils.isEmpty(item.content)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            int start = builder.length();
            builder.append(formatSegmentText(state, item));
            int end = builder.length();
            builder.setSpan(new IndexHolder(type), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (sourceLine) {
                appendSourceLine(builder, state, item);
            } else {
                if (type == 2) {
                    appendSourceTag(builder, state);
                }
            }
        }
    }

    /**
     * Draws a group heading in the accent colour, bold, at 14 dip; adjustSizeSpans skips dip
     * sizes.
     */
    private static void appendGroupTitle(SpannableStringBuilder builder, RenderState state, String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append("\n\n");
        }
        int start = builder.length();
        builder.append(title);
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(state.accentColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(14, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Groups items by title in first-seen order, with the queried phrase's group always first.
     * Worked case: query "A" with titles "", "A" and "B" gives {"A": [1, 2], "B": [3]}. An empty
     * phrase group is removed.
     */
    private static Map<String, List<QuoteParser.AnnotationItem>> groupByKey(List<QuoteParser.AnnotationItem> items, String query) {
        String phrase = query == null ? "" : query.trim();
        Map<String, List<QuoteParser.AnnotationItem>> grouped = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(phrase)) {
            grouped.put(phrase, new ArrayList<QuoteParser.AnnotationItem>());
        }
        if (items == null) {
            // With null items, only the empty phrase group could exist, so it is removed.
            if (!TextUtils.isEmpty(phrase) && grouped.get(phrase).isEmpty()) {
                grouped.remove(phrase);
            }
            return grouped;
        }
        for (QuoteParser.AnnotationItem item : items) {
            if (item == null) {
                continue;
            }
            String key = item.title;
            if (TextUtils.isEmpty(key)) {
                key = phrase;
            }
            // Items titled like the phrase, or untitled, join the phrase's group.
            if (isSameOrEmpty(key, phrase)) {
                if (!TextUtils.isEmpty(phrase)) {
                    key = phrase;
                }
            }
            List<QuoteParser.AnnotationItem> list = grouped.get(key);
            if (list == null) {
                list = new ArrayList<>();
                grouped.put(key, list);
            }
            list.add(item);
        }
        if (!TextUtils.isEmpty(phrase)) {
            List<QuoteParser.AnnotationItem> list = grouped.get(phrase);
            if (list != null && list.isEmpty()) {
                grouped.remove(phrase);
            }
        }
        return grouped;
    }

    /**
     * Opens the author screen with the value set by prependHeader, which is the linked author
     * object's id.
     */
    private static final class AuthorSpan extends ClickableSpan {
        private final String authorName;

        AuthorSpan(String authorName) {
            this.authorName = authorName;
        }

        @Override
        public void onClick(View view) {
            if (view != null && !TextUtils.isEmpty(authorName)) {
                IntentRouter.openAuthor(view.getContext(), authorName);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Leaves the author line without an underline.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Maps a content range from sourceStart up to, but not including, sourceEnd onto its copy at
     * targetStart in the body builder, before the header offset is added.
     */
    private static final class TextSegment {
        final int sourceStart;
        final int sourceEnd;
        final int targetStart;

        TextSegment(int sourceStart, int sourceEnd, int targetStart) {
            this.sourceStart = sourceStart;
            this.sourceEnd = sourceEnd;
            this.targetStart = targetStart;
        }
    }

    /**
     * Link movement method that also allows text selection, shared through a lazily created
     * instance.
     */
    private static final class SelectableLinkMovementMethod extends LinkMovementMethod {
        private static SelectableLinkMovementMethod INSTANCE;

        public static SelectableLinkMovementMethod getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new SelectableLinkMovementMethod();
            }
            return INSTANCE;
        }

        @Override
        public boolean canSelectArbitrarily() {
            return true;
        }

        @Override
        public void initialize(TextView widget, Spannable text) {
            // Puts the selection at offset 0 without calling the superclass initialize.
            Selection.setSelection(text, 0);
        }
    }
}
