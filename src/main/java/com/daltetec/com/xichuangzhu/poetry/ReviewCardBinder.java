/*
 * Builds and binds the review card shown on the poetry calendar. createCardWithFlag inflates the
 * layout, tags the root with a legacy-mode flag, and binds the review's date header, colors, quote
 * and fonts. Every style lookup walks up to that tag and reads either the excerpt legacy settings
 * or the calendar settings. After binding, note text is loaded asynchronously from a prefetch
 * cache, a worker thread and the AI client. A per-view generation counter and the review stored in
 * a view tag let late results be dropped once the view is rebound or detached.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetrycalendar.CalendarDay;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarBookDeck;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarCornerFrame;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarShare;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarYearNote;
import com.daltetec.com.xichuangzhu.poetrycalendar.TranslationText;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ReviewCardBinder {
    /**
     * View tag ids: REVIEW_KEY holds the bound Review object, REVIEW_GENERATION an Integer counter
     * bumped on each note load, and REVIEW_LEGACY_QUOTE_MODE the Boolean mode flag set on the card
     * root.
     */
    private static final int REVIEW_KEY = R.id.excerpt_calendar_review_key;
    private static final int REVIEW_GENERATION = R.id.excerpt_calendar_review_generation;
    private static final int REVIEW_LEGACY_QUOTE_MODE = R.id.excerpt_calendar_review_legacy_quote_mode;
    /**
     * Formats the header date in the Chinese locale, so March 5 becomes 3月5日; WEEKDAY_FORMAT gives
     * the full weekday name.
     */
    private static final SimpleDateFormat MONTH_DAY_FORMAT =
            new SimpleDateFormat("M月d日", Locale.CHINA);
    private static final SimpleDateFormat WEEKDAY_FORMAT =
            new SimpleDateFormat("EEEE", Locale.CHINA);

    /**
     * True only when the nearest tagged ancestor carries Boolean.TRUE; an untagged tree counts as
     * non-legacy and reads the calendar settings.
     */
    private static boolean isTaggedLegacy(View view) {
        View tagged = findTaggedAncestor(view);
        return tagged != null && Boolean.TRUE.equals(tagged.getTag(REVIEW_LEGACY_QUOTE_MODE));
    }

    /**
     * Walks up the parent chain, starting at the view itself, to the first view whose mode tag is
     * a Boolean. If none is found it returns the topmost View reached rather than null, and that
     * view's tag then fails the TRUE check in isTaggedLegacy.
     */
    private static View findTaggedAncestor(View view) {
        View current = view;
        while (current != null) {
            if (current.getTag(REVIEW_LEGACY_QUOTE_MODE) instanceof Boolean) {
                return current;
            }
            if (!(current.getParent() instanceof View)) {
                break;
            }
            current = (View) current.getParent();
        }
        return current;
    }

    private static boolean isSimpleLayout(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.isCardFaceLetter()
                : PoetryCalendarSettings.isCardFaceFour();
    }

    /**
     * Uses the weighted luma 0.299R + 0.587G + 0.114B against a cut-off of 180: white gives 255
     * and counts as light, while pure red gives about 76 and counts as dark.
     */
    private static boolean isLightColor(int color) {
        double luma = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114;
        return luma > 180;
    }

    private ReviewCardBinder() {
    }

    /**
     * Fills the note area under the quote with a translation of the quote, either at once from the
     * prefetch cache or after a background lookup. It returns early and leaves the note hidden
     * when the layout lacks the corner frame, note container or note text, or when there is no
     * review or no quote.
     */
    private static void loadLegacyQuote(View view, Review review) {
        View quoteCorner = view.findViewById(R.id.excerpt_calendar_quote_corner_frame);
        View noteContainer = view.findViewById(R.id.excerpt_calendar_quote_note_container);
        TextView noteText = view.findViewById(R.id.excerpt_calendar_quote_note);
        View divider = view.findViewById(R.id.excerpt_calendar_quote_divider);
        TextView sourceText = view.findViewById(R.id.excerpt_calendar_source_note_song);
        if (quoteCorner == null || noteContainer == null || noteText == null) {
            return;
        }
        String quote = review == null ? "" : review.getQuote();
        if (review == null || TextUtils.isEmpty(quote)) {
            return;
        }
        Context appContext = view.getContext().getApplicationContext();
        String capturedQuote = quote;

        // Bumping the generation before any async work marks this load as the newest for the view,
        // so matchesPosition drops a result from an earlier load.
        int taskToken = incrementTagCounter(view);
        QuoteLegacyPrefetch.CacheEntry cached = QuoteLegacyPrefetch.getCached(review);
        // A cached non-empty body is shown synchronously; passing true skips the
        // attached-to-window check, because during createCard the card is bound before it is
        // attached.
        if (cached != null && !TextUtils.isEmpty(cached.body)) {
            loadAiNotes(view, quoteCorner, noteContainer, noteText, divider, sourceText,
                    review, capturedQuote, appContext, cached.works, cached.body, true);
            return;
        }

        // On a cache miss, an existing cache entry may still supply the work and spare the
        // database lookup; a null work id counts as 0, which skips the lookup.
        Works initialWork = cached == null ? null : cached.works;
        int workId = review.getWork_id() == null ? 0 : review.getWork_id();
        Works finalInitialWork = initialWork;
        // The database lookup and translation matching run off the main thread. The result is
        // cached, even when the translation is empty, before control returns to the view's thread
        // through post.
        new Thread(() -> {
            Works work = finalInitialWork;
            if (work == null && workId > 0) {
                work = new WorksDao(appContext).findWorkById(String.valueOf(workId));
            }
            Works finalWork = work;
            TranslationText found = TranslationText.forWork(appContext, finalWork, capturedQuote);
            String translation = found == null ? "" : found.text;
            QuoteLegacyPrefetch.putCached(review, finalWork, translation);
            view.post(() -> {
                // Drops the result when a newer load has started on this view since the thread
                // began.
                if (!matchesPosition(view, taskToken)) {
                    return;
                }
                loadAiNotes(view, quoteCorner, noteContainer, noteText, divider, sourceText,
                        review, capturedQuote, appContext, finalWork, translation, false);
            });
        }, "quote-legacy-notes").start();
    }

    /**
     * Returns 1 on the first call for a view, then 2, 3 and so on, storing each value back in the
     * tag.
     */
    private static int incrementTagCounter(View view) {
        Object current = view.getTag(REVIEW_GENERATION);
        int next = current instanceof Integer ? (Integer) current + 1 : 1;
        view.setTag(REVIEW_GENERATION, next);
        return next;
    }

    /**
     * Boxes the token so it compares by value with the stored Integer; a missing tag never
     * matches.
     */
    private static boolean matchesPosition(View view, int token) {
        return Integer.valueOf(token).equals(view.getTag(REVIEW_GENERATION));
    }

    /**
     * Shows the given translation if there is one, and stops there when the work already has a
     * translation or the AI client holds a cached one. Otherwise it starts two AI requests. The
     * first is a full-work translation, used only if no note is visible when it arrives. The
     * second is a queued translation of the quote itself, shown whenever it is non-empty. Both
     * callbacks post to the view and give up if it is detached or now bound to a different review.
     */
    private static void loadAiNotes(View view, View quoteCorner, View noteContainer,
                                    TextView noteText, View divider, TextView sourceText, Review review,
                                    String capturedQuote, Context appContext, Works finalWork,
                                    String cachedTranslation, boolean fromInlineCondition) {
        if (!fromInlineCondition && !view.isAttachedToWindow()) {
            return;
        }
        if (!TextUtils.isEmpty(cachedTranslation)) {
            showNoteText(quoteCorner, noteContainer, noteText, divider, sourceText,
                    cachedTranslation, buildSourceLine(finalWork, review));
            if (TranslationText.hasTranslation(finalWork, capturedQuote)
                    || !TextUtils.isEmpty(WorkBodyAiClient.getTranslationIfCached(appContext, finalWork))) {
                return;
            }
        }
        // Without a work there is nothing to send to the AI client, so any translation shown above
        // stays as it is.
        if (finalWork == null) {
            return;
        }
        WorkBodyAiClient.getTranslationAsync(appContext, finalWork, result -> {
            if (TextUtils.isEmpty(result)) {
                return;
            }
            view.post(() -> {
                // REVIEW_KEY is compared by identity, so a card rebound to another review object
                // ignores this result; a visible note means another path has already filled it.
                if (!view.isAttachedToWindow()
                        || view.getTag(REVIEW_KEY) != review
                        || noteContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                TranslationText full = TranslationText.forWorkWithTranslation(
                        appContext, finalWork, capturedQuote, result);
                String fullText = full == null ? null : full.text;
                if (TextUtils.isEmpty(fullText)) {
                    return;
                }
                // Caching the built text lets the next bind of this review take the synchronous
                // cache path.
                QuoteLegacyPrefetch.putCached(review, finalWork, fullText);
                showNoteText(quoteCorner, noteContainer, noteText, divider, sourceText,
                        fullText, buildSourceLine(finalWork, review));
            });
        });
        WorkBodyAiClient.translateQueued(appContext, finalWork, capturedQuote, result ->
                view.post(() -> {
                    if (!view.isAttachedToWindow() || view.getTag(REVIEW_KEY) != review) {
                        return;
                    }
                    // The queued result goes through stripTranslationLabel before display, and it
                    // can replace text that another path has already shown.
                    String plainResult = TranslationText.stripTranslationLabel(result);
                    if (!TextUtils.isEmpty(plainResult)) {
                        showNoteText(quoteCorner, noteContainer, noteText, divider, sourceText,
                                plainResult, buildSourceLine(finalWork, review));
                    }
                }));
    }

    /**
     * Makes the corner frame and note container visible and sets the note text. The rule between
     * note and source is hidden when the source line is empty, and sourceText then keeps whatever
     * text it had. It finishes by recomputing the simple-layout divider, which depends on the
     * corner frame now being visible.
     */
    private static void showNoteText(View quoteCorner, View noteContainer, TextView noteText,
                                     View divider, TextView sourceText, String mainText, String sourceLine) {
        quoteCorner.setVisibility(View.VISIBLE);
        noteContainer.setVisibility(View.VISIBLE);
        noteText.setText(mainText);
        boolean sourceEmpty = TextUtils.isEmpty(sourceLine);
        if (divider != null) {
            divider.setVisibility(sourceEmpty ? View.GONE : View.VISIBLE);
        }
        if (!sourceEmpty && sourceText != null) {
            sourceText.setText(sourceLine);
        }
        updateDivider(quoteCorner);
    }

    /**
     * Each of dynasty, author and title is taken from the work when non-blank and otherwise from
     * the review, each field on its own. For example, a work with a title but no author still
     * shows the review's author.
     */
    private static String buildSourceLine(Works work, Review review) {
        String dynasty = work == null ? "" : StringUtils.trimOrEmpty(work.getDynasty());
        String author = work == null ? "" : StringUtils.trimOrEmpty(work.getAuthor());
        String title = work == null ? "" : StringUtils.trimOrEmpty(work.getTitle());
        if (dynasty.isEmpty() && review != null) {
            dynasty = StringUtils.trimOrEmpty(review.getDynasty());
        }
        if (author.isEmpty() && review != null) {
            author = StringUtils.trimOrEmpty(review.getAuthor());
        }
        if (title.isEmpty() && review != null) {
            title = StringUtils.trimOrEmpty(review.getWork());
        }
        return PoetryCalendarShare.joinWorkInfo(dynasty, author, title);
    }

    /**
     * Accepts either the card root or a wrapper whose first child is the card; the first child is
     * used only when the given view has no review tag itself.
     */
    public static void refreshReviewNotes(View view) {
        if (view == null) {
            return;
        }
        View root = view.getTag(REVIEW_KEY) == null && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                ? ((ViewGroup) view).getChildAt(0)
                : view;
        if (!(root.getTag(REVIEW_KEY) instanceof Review)) {
            return;
        }
        View noteContainer = root.findViewById(R.id.excerpt_calendar_quote_note_container);
        // Notes are reloaded only when they are not already showing, for example after an earlier
        // result was dropped because the view was detached.
        if (noteContainer == null || noteContainer.getVisibility() != View.VISIBLE) {
            loadLegacyQuote(root, (Review) root.getTag(REVIEW_KEY));
        }
    }

    /**
     * Looks for the simple divider inside the given view's parent and shows it only in the simple
     * layout while the given view is visible; without a parent it does nothing.
     */
    private static void updateDivider(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (parent == null) {
            return;
        }
        View divider = parent.findViewById(R.id.excerpt_calendar_simple_divider);
        if (divider != null) {
            divider.setVisibility(isSimpleLayout(view) && view.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the visibility of the deck, front panel, year note and corner frames from the current
     * mode's card-face settings. All of these views must exist in the layout, since they are used
     * without null checks.
     */
    private static void layoutCalendarDeck(View view) {
        PoetryCalendarBookDeck bookDeck = view.findViewById(R.id.excerpt_calendar_book_deck);
        View deckPanel = view.findViewById(R.id.excerpt_calendar_book_deck_panel);
        View frontPanel = view.findViewById(R.id.excerpt_calendar_review_deck_front);
        View yearNote = view.findViewById(R.id.excerpt_calendar_year_note);
        boolean visible = isDeckVisible(view);
        boolean compact = isCompactLayout(view);
        boolean textOnly = isSimpleLayout(view);
        bookDeck.setVisibility(visible ? View.VISIBLE : View.GONE);
        frontPanel.setVisibility(compact ? View.GONE : View.VISIBLE);
        yearNote.setVisibility(compact ? View.VISIBLE : View.GONE);
        PoetryCalendarCornerFrame headerCorner = view.findViewById(R.id.excerpt_calendar_corner_frame);
        PoetryCalendarCornerFrame bodyCorner = view.findViewById(R.id.excerpt_calendar_quote_corner_frame);
        headerCorner.setFrameVisible(!textOnly);
        bodyCorner.setFrameVisible(!textOnly);
        updateDivider(bodyCorner);
        // The deck panel's margins come from the deck's own spacing, inset and width when the deck
        // is shown, and are zero otherwise.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) deckPanel.getLayoutParams();
        int horizontal = visible ? bookDeck.getDeckSpacing() : 0;
        int top = visible ? bookDeck.getDeckInset() : 0;
        int bottom = visible ? bookDeck.getDeckWidth() : 0;
        // Layout params are reassigned only when a margin actually changes, which avoids a new
        // layout request on every bind.
        if (lp.leftMargin != horizontal || lp.topMargin != top
                || lp.rightMargin != horizontal || lp.bottomMargin != bottom) {
            lp.setMargins(horizontal, top, horizontal, bottom);
            deckPanel.setLayoutParams(lp);
        }
        PoetryCalendarYearNote.alignToHeader(view);
    }

    /**
     * Each resolver below follows one pattern: the legacy flag picks an ExcerptLegacySettings
     * value or a PoetryCalendarSettings value, so both branches must stay paired when a setting is
     * added.
     */
    private static boolean isCompactLayout(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.isYearFace()
                : PoetryCalendarSettings.isPhotoCardFace();
    }

    private static boolean isDeckVisible(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.isCardFaceClassic()
                : PoetryCalendarSettings.isCardFaceOne();
    }

    private static boolean isPromoCard(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.isCardFaceAuthorOnline()
                : PoetryCalendarSettings.isCardFaceThree();
    }

    /**
     * Loads the bundled song typeface asset on every call and falls back to the platform serif
     * face on any failure.
     */
    private static Typeface loadSongTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/syst.otf");
        } catch (Exception ignore) {
            return Typeface.SERIF;
        }
    }

    private static int resolveAccentColor(View view, int key) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.getThemeColor(view.getContext(), key)
                : PoetryCalendarSettings.getNoteColor(view.getContext(), key);
    }

    private static int resolveTextColor(View view, int key) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.getAccentThemeColor(view.getContext(), key)
                : PoetryCalendarSettings.getTextColor(view.getContext(), key);
    }

    private static int resolveFrameColor(View view, int key) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.getAltThemeColor(view.getContext(), key)
                : PoetryCalendarSettings.getCardColor(view.getContext(), key);
    }

    private static boolean resolveQuoteFlag(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.isPoemTextSizeMax()
                : PoetryCalendarSettings.isPoemTextSizeFull();
    }

    private static float resolveCardFloat(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.getPoemTextSize()
                : PoetryCalendarSettings.getPoemTextSize();
    }

    /**
     * Returns the poem text size level from the active settings; callers convert it with
     * ScreenUtils.levelToTextSize and divide by 100 to get the year note's verse size.
     */
    private static int resolveInkOpacity(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.getPoemTextSizeLevel()
                : PoetryCalendarSettings.getPoemTextSizeLevel();
    }

    /**
     * Returns the active pattern setting, which bindReview uses to pick the promo icon's
     * background resource.
     */
    private static int resolveCardInt(View view) {
        return isTaggedLegacy(view)
                ? ExcerptLegacySettings.getPattern()
                : PoetryCalendarSettings.getLegacyPattern();
    }

    /**
     * Prefers the review id; without one it uses the quote's hash code, and a null review or null
     * quote gives 0. A review with id 42 yields 42 whatever its quote says.
     */
    private static int getReviewKey(Review review) {
        if (review == null) {
            return 0;
        }
        if (review.getId() != null) {
            return review.getId();
        }
        String quote = review.getQuote();
        return quote == null ? 0 : quote.hashCode();
    }

    /**
     * Binds one review into an inflated card. The review is stored in the REVIEW_KEY tag first so
     * that async note callbacks can tell whether the card still shows it. The mode tag must
     * already be set, since every style lookup below depends on it.
     */
    private static void bindReview(View view, Review review) {
        view.setTag(REVIEW_KEY, review);
        Context context = view.getContext();
        layoutCalendarDeck(view);
        CalendarDay today = CalendarDay.today();
        int key = getReviewKey(review);

        TextView monthView = view.findViewById(R.id.excerpt_calendar_review_month);
        TextView yearView = view.findViewById(R.id.excerpt_calendar_review_year);
        TextView weekdayView = view.findViewById(R.id.excerpt_calendar_review_weekday);
        FontTextView quoteView = view.findViewById(R.id.excerpt_calendar_review_quote);
        PoetryCalendarCornerFrame headerCornerFrame = view.findViewById(R.id.excerpt_calendar_corner_frame);
        PoetryCalendarCornerFrame quoteCornerFrame = view.findViewById(R.id.excerpt_calendar_quote_corner_frame);
        View noteContainer = view.findViewById(R.id.excerpt_calendar_quote_note_container);
        TextView noteTitle = view.findViewById(R.id.excerpt_calendar_quote_note_title);
        TextView noteText = view.findViewById(R.id.excerpt_calendar_quote_note);
        View noteDividerRule = view.findViewById(R.id.excerpt_calendar_quote_divider);
        TextView sourceNote = view.findViewById(R.id.excerpt_calendar_source_note);
        TextView sourceNoteSong = view.findViewById(R.id.excerpt_calendar_source_note_song);

        int textColor = resolveTextColor(view, key);
        int frameColor = resolveFrameColor(view, key);
        monthView.setTextColor(textColor);
        weekdayView.setTextColor(textColor);
        quoteView.setTextColor(textColor);
        noteTitle.setTextColor(textColor);
        noteText.setTextColor(textColor);
        sourceNote.setTextColor(textColor);
        sourceNoteSong.setTextColor(textColor);
        sourceNoteSong.setTypeface(loadSongTypeface(context));
        headerCornerFrame.setFrameColor(frameColor);
        quoteCornerFrame.setFrameColor(frameColor);
        View simpleDivider = view.findViewById(R.id.excerpt_calendar_simple_divider);
        simpleDivider.setBackgroundColor(textColor);
        // The year badge is tinted with the accent color, and its text uses a fixed dark color on
        // light badges and white on dark ones, as judged by isLightColor.
        int badgeColor = resolveAccentColor(view, key);
        yearView.setBackgroundTintList(ColorStateList.valueOf(badgeColor));
        yearView.setTextColor(isLightColor(badgeColor) ? 0xFF3A3632 : Color.WHITE);
        ImageView promoIcon = view.findViewById(R.id.excerpt_calendar_review_icon);
        // Exactly one of three header layouts applies, and the promo card is checked before the
        // simple layout.
        if (isPromoCard(view)) {
            // 年签卡：星期位显示中文月名，日期位显示年份，隐藏年份角标。
            weekdayView.setText(today.getChineseMonthName());
            monthView.setText(String.valueOf(today.year));
            monthView.setTextSize(20);
            monthView.setTypeface(QuoteFontHelper.getTypeface(context));
            yearView.setVisibility(View.GONE);
            promoIcon.setVisibility(View.VISIBLE);
            promoIcon.setImageResource(PoetryCalendarSettings.getBackgroundResId(resolveCardInt(view)));
            promoIcon.setImageTintList(ColorStateList.valueOf(textColor));
        } else if (isSimpleLayout(view)) {
            // 文字卡：日期位显示中文月名，星期位显示星期。
            weekdayView.setText(WEEKDAY_FORMAT.format(today.toCalendar().getTime()));
            monthView.setText(today.getChineseMonthName());
            monthView.setTextSize(15);
            monthView.setTypeface(Typeface.DEFAULT);
            yearView.setVisibility(View.VISIBLE);
            yearView.setText(String.valueOf(today.year));
            promoIcon.setVisibility(View.GONE);
        } else {
            // Default card: the weekday name, a month-day date such as 3月5日, and the year badge.
            weekdayView.setText(WEEKDAY_FORMAT.format(today.toCalendar().getTime()));
            monthView.setText(MONTH_DAY_FORMAT.format(today.toCalendar().getTime()));
            monthView.setTextSize(15);
            monthView.setTypeface(Typeface.DEFAULT);
            yearView.setVisibility(View.VISIBLE);
            yearView.setText(String.valueOf(today.year));
            promoIcon.setVisibility(View.GONE);
        }
        // A null review binds an empty quote. The quote is formatted with the mode's full-size
        // flag before it goes to both the quote view and the year note, so both show the same
        // text.
        String originalText = review == null ? "" : review.getQuote();
        String quote = originalText;
        boolean loveStyle = resolveQuoteFlag(view);
        quoteView.setTextSize(resolveCardFloat(view));
        quote = TranslationText.formatText(quote, loveStyle);
        quoteView.setText(quote);
        PoetryCalendarYearNote yearCorner = view.findViewById(R.id.excerpt_calendar_year_note);
        yearCorner.setInk(textColor);
        // The verse size is the level converted by ScreenUtils.levelToTextSize and then divided by
        // 100, so a converted value of 150 gives 1.5.
        yearCorner.setVerse(
                today.day,
                quote,
                QuoteFontHelper.getTypeface(context),
                ScreenUtils.levelToTextSize(resolveInkOpacity(view)) / 100f);
        // applyFonts sets the quote typeface and size again and re-sets the year note from the
        // quote view's text; the note text then gets the song typeface, which applyFonts does not
        // touch.
        applyFonts(view);
        noteText.setTypeface(loadSongTypeface(context));

        // Notes start hidden on every bind, so the previous review's note is not shown;
        // loadLegacyQuote reveals them once it finds a translation.
        quoteCornerFrame.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        noteDividerRule.setVisibility(View.GONE);
        updateDivider(quoteCornerFrame);
        loadLegacyQuote(view, review);
    }

    /**
     * Installs a touch listener that reports a click when the finger lifts within the touch slop
     * of where it went down; a null listener removes any touch listener.
     */
    private static void attachTapListener(View target, View.OnClickListener listener) {
        if (target == null) {
            return;
        }
        if (listener == null) {
            target.setOnTouchListener(null);
            return;
        }
        target.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Both axes must stay under the slop: with a slop of 24 pixels, a 10-pixel
                    // drift still clicks while a 30-pixel swipe does not.
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - downX) < slop
                            && Math.abs(event.getY() - downY) < slop) {
                        listener.onClick(view);
                    }
                }
                // Returning false leaves each event unconsumed, so the view's own onTouchEvent
                // still runs.
                return false;
            }
        });
    }

    /**
     * Gives every listed part a regular click listener and skips ids absent from the layout;
     * passing null clears those listeners.
     */
    public static void setClickListeners(View root, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        int[] ids = new int[]{
                R.id.excerpt_calendar_book_deck_panel,
                R.id.excerpt_calendar_book_deck,
                R.id.excerpt_calendar_yearly_calendar,
                R.id.excerpt_calendar_review_quote,
                R.id.excerpt_calendar_year_note,
                R.id.excerpt_calendar_quote_corner_frame,
                R.id.excerpt_calendar_icon_frame,
                R.id.excerpt_calendar_quote_note_container,
                R.id.excerpt_calendar_quote_note_title,
                R.id.excerpt_calendar_quote_note,
                R.id.excerpt_calendar_quote_divider,
                R.id.excerpt_calendar_source_note,
                R.id.excerpt_calendar_source_note_song,
        };
        for (int id : ids) {
            View child = root.findViewById(id);
            if (child != null) {
                child.setOnClickListener(listener);
            }
        }
        // The deck front and the icon frame's parent get the slop-based tap listener instead of a
        // click listener, so that listener leaves their touch events unconsumed.
        attachTapListener(root.findViewById(R.id.excerpt_calendar_review_deck_front), listener);
        View iconFrame = root.findViewById(R.id.excerpt_calendar_icon_frame);
        if (iconFrame != null && iconFrame.getParent() instanceof View) {
            attachTapListener((View) iconFrame.getParent(), listener);
        }
    }

    /**
     * Creates a card that reads the calendar settings rather than the excerpt legacy settings.
     */
    public static android.view.View createCard(android.content.Context context, Review review) {
        return createCardWithFlag(context, review, false);
    }

    /**
     * @param legacyQuoteMode true 时卡片使用摘录旧版设置取色、字号与版式。
     */
    public static android.view.View createCardWithFlag(android.content.Context context, Review review, boolean legacyQuoteMode) {
        // Inflating without a parent means the root's XML layout params are not applied; the mode
        // tag is set before binding so every style lookup in bindReview sees it.
        android.view.View v = android.view.LayoutInflater.from(context).inflate(R.layout.excerpt_calendar_item_review, null, false);
        v.setTag(REVIEW_LEGACY_QUOTE_MODE, legacyQuoteMode);
        bindReview(v, review);
        return v;
    }

    /**
     * Always reads the calendar text color, whatever mode a card was created in, keyed by the same
     * review key that bindReview uses.
     */
    public static int resolveReviewColor(Context context, Review review) {
        return PoetryCalendarSettings.getTextColor(context, getReviewKey(review));
    }

    /**
     * Reapplies, from current settings, the quote typeface and text size, the year note verse, the
     * promo card's month typeface and the note text sizes. Views missing from the tree are
     * skipped, so it can be called again on a bound card after a font change.
     */
    public static void applyFonts(View root) {
        if (root == null) {
            return;
        }
        Typeface typeface = QuoteFontHelper.getTypeface(root.getContext());
        TextView quoteView = root.findViewById(R.id.excerpt_calendar_review_quote);
        if (quoteView != null) {
            quoteView.setTypeface(typeface);
            quoteView.setTextSize(resolveCardFloat(root));
        }
        PoetryCalendarYearNote yearCorner = root.findViewById(R.id.excerpt_calendar_year_note);
        // The year note is refreshed from the quote view's current text, so it is updated only
        // when the quote view is present.
        if (yearCorner != null && quoteView != null) {
            yearCorner.setVerse(
                    CalendarDay.today().day,
                    quoteView.getText() == null ? "" : quoteView.getText().toString(),
                    typeface,
                    ScreenUtils.levelToTextSize(resolveInkOpacity(root)) / 100f);
        }
        if (isPromoCard(root)) {
            TextView monthView = root.findViewById(R.id.excerpt_calendar_review_month);
            if (monthView != null) {
                monthView.setTypeface(typeface);
            }
        }
        // The note title and note, and the source note and its song variant, are each sized as a
        // pair by the active mode's settings.
        if (isTaggedLegacy(root)) {
            ExcerptLegacySettings.applyNoteTextSize(root.findViewById(R.id.excerpt_calendar_quote_note_title),
                    root.findViewById(R.id.excerpt_calendar_quote_note));
            ExcerptLegacySettings.applyNoteTextSize(root.findViewById(R.id.excerpt_calendar_source_note),
                    root.findViewById(R.id.excerpt_calendar_source_note_song));
        } else {
            PoetryCalendarSettings.applyNoteTextSize(root.findViewById(R.id.excerpt_calendar_quote_note_title),
                    root.findViewById(R.id.excerpt_calendar_quote_note));
            PoetryCalendarSettings.applyNoteTextSize(root.findViewById(R.id.excerpt_calendar_source_note),
                    root.findViewById(R.id.excerpt_calendar_source_note_song));
        }
    }
}
