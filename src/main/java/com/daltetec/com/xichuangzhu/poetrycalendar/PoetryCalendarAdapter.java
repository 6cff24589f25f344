/*
 * Shows one calendar page per CalendarDay in items, with a single view type for the whole list
 * chosen by the current style: LEGACY pages use CalendarDayViewHolder and every other style uses
 * QuoteDayViewHolder. Both holders ask PoetryCalendarScope.resolveDay for the day's post and show
 * a loading or empty-reason state when there is none. The legacy holder also fills a translation
 * note through noteCache, which all its holders share; it may read the work from the database on a
 * worker thread or request an AI translation, and it drops late results whose key no longer
 * matches the holder's currentKey. The quote holder builds a quote template view and receives a
 * background bitmap that loadBitmap picks by cacheIndex.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ReviewCardBinder;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTpBaseView;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PoetryCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_LEGACY = 1;

    interface PoetryCalendarListener {
        void onDayClick(CalendarDay day);

        void onFrameClick();
    }

    private final PoetryCalendarStore store;
    private final PoetryCalendarListener listener;
    private final List<CalendarDay> items = new ArrayList<>();
    /**
     * LruCache counts entries here (default sizeOf is 1), so at most 12 card bitmaps are held,
     * keyed by card index rather than by day.
     */
    private final LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(12);
    /**
     * Keyed by buildCacheKey and shared by every legacy holder, so a note resolved once is reused
     * when the same work and quote are bound again.
     */
    private final Map<String, TranslationText> noteCache = new HashMap<>();
    private PoetryCalendarStyle style = PoetryCalendarStyle.DEFAULT;
    /**
     * Static, so the first load is kept for the whole process; a failed asset load stores SERIF
     * and is never retried.
     */
    private static Typeface cachedTypeface;

    PoetryCalendarAdapter(PoetryCalendarStore store, PoetryCalendarListener listener) {
        this.store = store;
        this.listener = listener;
        // Stable ids come from getItemId's packed date, letting RecyclerView keep holders matched
        // to days across notifyDataSetChanged.
        setHasStableIds(true);
    }

    static Typeface getTypeface(Context context) {
        return loadTypeface(context);
    }

    static int getEmptyReasonText(PoetryCalendarStore.EmptyReason reason) {
        return emptyReasonResId(reason);
    }

    /**
     * Returns null when card mode is off or there are no cards; otherwise it maps the day to a
     * card index and serves it from bitmapCache. A cached bitmap that has been recycled counts as
     * a miss and is fetched again from settings.
     */
    private Bitmap loadBitmap(CalendarDay day) {
        if (!PoetryCalendarSettings.isCardModeAvailable()) {
            return null;
        }
        int count = ExcerptBackgroundStore.getInstance().getCardCount();
        if (count <= 0) {
            return null;
        }
        int idx = cacheIndex(day, count);
        Bitmap bmp = bitmapCache.get(idx);
        if (bmp != null && !bmp.isRecycled()) {
            return bmp;
        }
        bmp = PoetryCalendarSettings.getCardBitmap(idx);
        if (bmp != null && !bmp.isRecycled()) {
            bitmapCache.put(idx, bmp);
        }
        return bmp;
    }

    /**
     * Called only from the static getTypeface wrapper; the first caller's Context decides the
     * asset manager used.
     */
    private static Typeface loadTypeface(Context context) {
        if (cachedTypeface != null) {
            return cachedTypeface;
        }
        try {
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/syst.otf");
        } catch (Exception e) {
            cachedTypeface = Typeface.SERIF;
        }
        return cachedTypeface;
    }

    /**
     * Builds a key from the date and wraps it into 0..count-1. Example: 2024-03-15 gives 2024*400
     * + 3*32 + 15 = 809711, and with count 5 the index is 1. Consecutive days within a month get
     * consecutive keys, so neighbouring pages get different cards when count > 1. floorMod keeps
     * the result non-negative even for a negative key. A null day or a count of zero or less gives
     * 0.
     */
    static int cacheIndex(CalendarDay day, int count) {
        if (day == null || count <= 0) return 0;
        int key = day.year * 400 + day.month * 32 + day.day;
        return Math.floorMod(key, count);
    }

    /**
     * Anything not matched, including null, falls through to the generic empty message.
     */
    private static int emptyReasonResId(PoetryCalendarStore.EmptyReason reason) {
        if (reason == PoetryCalendarStore.EmptyReason.PENDING_BEFORE_PUBLISH) {
            return R.string.calendar_empty_pending;
        }
        if (reason == PoetryCalendarStore.EmptyReason.DELAYED_AFTER_PUBLISH) {
            return R.string.calendar_empty_delayed;
        }
        if (reason == PoetryCalendarStore.EmptyReason.LOADING) {
            return R.string.calendar_loading;
        }
        return R.string.calendar_empty;
    }

    /**
     * Out-of-range positions give null instead of throwing, so callers can pass positions that may
     * already be stale.
     */
    CalendarDay getItem(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= items.size()) {
            return null;
        }
        return items.get(adapterPosition);
    }

    /**
     * Returns the backing list itself; changing it skips the notify calls that setItems makes.
     */
    List<CalendarDay> getItems() {
        return items;
    }

    int indexOfItem(CalendarDay day) {
        return items.indexOf(day);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        CalendarDay item = items.get(position);
        // Packs the date as decimal digits: 2024-03-15 becomes 20240315. The result stays unique
        // while month and day are below 100.
        return item.year * 10000L + item.month * 100L + item.day;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same type, so a style change swaps the holder class for all pages
        // at once.
        return style == PoetryCalendarStyle.LEGACY ? TYPE_LEGACY : TYPE_DEFAULT;
    }

    /**
     * The incoming list is copied into items; null simply leaves the list empty.
     */
    void setItems(List<CalendarDay> days) {
        items.clear();
        if (days != null) {
            items.addAll(days);
        }
        notifyDataSetChanged();
    }

    void setStyle(PoetryCalendarStyle s) {
        // Null means DEFAULT, and an unchanged style returns early so the full rebind is skipped.
        if (s == null) s = PoetryCalendarStyle.DEFAULT;
        if (s == style) return;
        style = s;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the bind path; loadBitmap runs only for quote holders, so
        // legacy pages never touch the bitmap cache.
        CalendarDay day = items.get(position);
        if (holder instanceof CalendarDayViewHolder) {
            ((CalendarDayViewHolder) holder).bind(day, store, listener, noteCache);
        } else if (holder instanceof QuoteDayViewHolder) {
            ((QuoteDayViewHolder) holder).bind(day, store, listener, loadBitmap(day));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only TYPE_LEGACY gets the legacy layout; any other type gets the quote layout.
        if (viewType == TYPE_LEGACY) {
            return new CalendarDayViewHolder(inflater.inflate(R.layout.item_poetry_calendar_day, parent, false));
        }
        return new QuoteDayViewHolder(inflater.inflate(R.layout.item_poetry_calendar_day_quote, parent, false));
    }

    static final class CalendarDayViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shared by all legacy holders; they are used only from bind, which RecyclerView calls on
         * the main thread.
         */
        private static final SimpleDateFormat MONTH_DAY_FORMAT =
                new SimpleDateFormat("M月d日", Locale.CHINA);
        private static final SimpleDateFormat WEEKDAY_FORMAT =
                new SimpleDateFormat("EEEE", Locale.CHINA);
        private final View contentRoot;
        private final PoetryCalendarBookDeck bookDeck;
        private final View placeholder;
        private final PoetryCalendarYearNote yearNote;
        private final TextView dayNumber;
        private final TextView weekdayLabel;
        private final ImageView dayIcon;
        private final TextView dateLabel;
        private final FontTextView noteText;
        private final PoetryCalendarCornerFrame leftCorner;
        private final PoetryCalendarCornerFrame rightCorner;
        private final View divider;
        private final View noteContainer;
        private final TextView topLunarText;
        private final TextView lunarText;
        private final View noteBlock;
        private final TextView noteTitle;
        private final TextView noteBody;
        private final TextView emptyText;
        private final ProgressBar loadingBar;
        /**
         * Cache key of the note this holder is waiting for or showing. Async callbacks compare
         * their key with it and do nothing on a mismatch; an empty value means no post is bound.
         */
        private String currentKey = "";

        CalendarDayViewHolder(@NonNull View itemView) {
            super(itemView);
            contentRoot = itemView.findViewById(R.id.calendar_day_content_root);
            bookDeck = itemView.findViewById(R.id.calendar_day_book_deck);
            placeholder = itemView.findViewById(R.id.calendar_day_placeholder);
            yearNote = itemView.findViewById(R.id.calendar_day_year_note);
            dayNumber = itemView.findViewById(R.id.calendar_day_number);
            weekdayLabel = itemView.findViewById(R.id.calendar_day_weekday_label);
            dayIcon = itemView.findViewById(R.id.calendar_day_icon);
            dateLabel = itemView.findViewById(R.id.calendar_day_date_label);
            noteText = itemView.findViewById(R.id.calendar_day_note);
            leftCorner = itemView.findViewById(R.id.calendar_day_frame_left);
            rightCorner = itemView.findViewById(R.id.calendar_day_frame_right);
            divider = itemView.findViewById(R.id.calendar_day_divider);
            noteContainer = itemView.findViewById(R.id.calendar_day_note_container);
            topLunarText = itemView.findViewById(R.id.calendar_day_lunar_top);
            lunarText = itemView.findViewById(R.id.calendar_day_lunar);
            noteBlock = itemView.findViewById(R.id.calendar_day_note_block);
            noteTitle = itemView.findViewById(R.id.calendar_day_note_title);
            noteBody = itemView.findViewById(R.id.calendar_day_note_body);
            emptyText = itemView.findViewById(R.id.calendar_day_state_empty);
            loadingBar = itemView.findViewById(R.id.calendar_day_state_loading);
            // Fonts are applied here and again in bind, so text-size and typeface settings changed
            // while the holder is alive take effect on the next bind.
            applyFonts();
        }

        void bind(
                CalendarDay day,
                PoetryCalendarStore store,
                PoetryCalendarListener listener,
                Map<String, TranslationText> noteCache
        ) {
            applyColors(day);
            leftCorner.setOnClickListener(v -> listener.onFrameClick());
            // Three header layouts. Face three shows the month name over the year with a tinted
            // pattern icon. Face four shows the weekday, the month name and a year badge. The
            // default shows the weekday and "M月d日" with the year badge; for 2024-03-15 that is
            // "星期五", "3月15日" and "2024".
            if (PoetryCalendarSettings.isCardFaceThree()) {
                dateLabel.setText(day.getChineseMonthName());
                dayNumber.setText(String.valueOf(day.year));
                // Size and typeface are set in every branch because a recycled holder may still
                // carry another face's values.
                dayNumber.setTextSize(20f);
                dayNumber.setTypeface(PoetryCalendarSettings.getCachedTypeface(itemView.getContext()));
                weekdayLabel.setVisibility(View.GONE);
                dayIcon.setVisibility(View.VISIBLE);
                dayIcon.setImageResource(PoetryCalendarSettings.getBackgroundResId(
                        PoetryCalendarSettings.getLegacyPattern()));
                dayIcon.setImageTintList(ColorStateList.valueOf(
                        PoetryCalendarSettings.getTextColorForDate(itemView.getContext(), day)));
            } else if (PoetryCalendarSettings.isCardFaceFour()) {
                dateLabel.setText(WEEKDAY_FORMAT.format(day.toCalendar().getTime()));
                dayNumber.setText(day.getChineseMonthName());
                dayNumber.setTextSize(15f);
                dayNumber.setTypeface(Typeface.DEFAULT);
                weekdayLabel.setVisibility(View.VISIBLE);
                weekdayLabel.setText(String.valueOf(day.year));
                dayIcon.setVisibility(View.GONE);
            } else {
                dateLabel.setText(WEEKDAY_FORMAT.format(day.toCalendar().getTime()));
                dayNumber.setText(MONTH_DAY_FORMAT.format(day.toCalendar().getTime()));
                dayNumber.setTextSize(15f);
                dayNumber.setTypeface(Typeface.DEFAULT);
                weekdayLabel.setVisibility(View.VISIBLE);
                weekdayLabel.setText(String.valueOf(day.year));
                dayIcon.setVisibility(View.GONE);
            }

            PoetryCalendarStore.DayLookup lookup =
                    PoetryCalendarScope.resolveDay(itemView.getContext(), store, day);
            // While loading, the progress bar shows and the empty text stays hidden, so the two
            // never appear together.
            boolean loading = lookup.emptyReason == PoetryCalendarStore.EmptyReason.LOADING;
            loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            if (lookup.post == null) {
                // Clearing the key makes any pending note result for the previous post fail its
                // key check.
                currentKey = "";
                contentRoot.setVisibility(View.INVISIBLE);
                // With no post, bindLayout(false) hides the deck and the year note and shows the
                // placeholder, whatever face is selected.
                bindLayout(false);
                // A null listener removes the day-click handler left over from an earlier bind.
                ReviewCardBinder.setClickListeners(itemView, null);
                emptyText.setVisibility(loading ? View.GONE : View.VISIBLE);
                if (!loading) {
                    emptyText.setText(getEmptyReasonText(lookup.emptyReason));
                }
                return;
            }
            emptyText.setVisibility(View.GONE);
            contentRoot.setVisibility(View.VISIBLE);
            bindLayout(true);
            String quoteText = TranslationText.quoteText(lookup.post);
            applyFonts();
            noteText.setText(quoteText);
            // The verse scale is the level's text size divided by 100, passed as a float factor.
            yearNote.setVerse(day.day, quoteText, PoetryCalendarSettings.getCachedTypeface(itemView.getContext()),
                    ScreenUtils.levelToTextSize(PoetryCalendarSettings.getPoemTextSizeLevel()) / 100f);
            ReviewCardBinder.setClickListeners(itemView, v -> listener.onDayClick(day));
            // Runs last, after the content is visible, because loadNote may bind a note straight
            // away from the cache.
            loadNote(lookup.post, quoteText, noteCache);
        }

        /**
         * A face only applies when there is a post. Face one shows the book deck and pads
         * contentRoot by the deck's spacing, inset and width; face two swaps the placeholder for
         * the year note; face four hides the corner frames.
         */
        private void bindLayout(boolean hasPost) {
            boolean faceOne = hasPost && PoetryCalendarSettings.isCardFaceOne();
            boolean faceTwo = hasPost && PoetryCalendarSettings.isPhotoCardFace();
            boolean darkChrome = hasPost && PoetryCalendarSettings.isCardFaceFour();

            bookDeck.setVisibility(faceOne ? View.VISIBLE : View.GONE);
            placeholder.setVisibility(faceTwo ? View.GONE : View.VISIBLE);
            yearNote.setVisibility(faceTwo ? View.VISIBLE : View.GONE);
            leftCorner.setFrameVisible(!darkChrome);
            rightCorner.setFrameVisible(!darkChrome);
            updateDividerVisibility(darkChrome);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentRoot.getLayoutParams();
            int sideMargin = faceOne ? bookDeck.getDeckSpacing() : 0;
            int topMargin = faceOne ? bookDeck.getDeckInset() : 0;
            int bottomMargin = faceOne ? bookDeck.getDeckWidth() : 0;
            // Layout params are set only when a margin actually differs, since setLayoutParams
            // asks for a new layout pass.
            if (lp.leftMargin != sideMargin
                    || lp.topMargin != topMargin
                    || lp.rightMargin != sideMargin
                    || lp.bottomMargin != bottomMargin) {
                lp.setMargins(sideMargin, topMargin, sideMargin, bottomMargin);
                contentRoot.setLayoutParams(lp);
            }
            // Runs after the margins are final, so the header alignment uses the updated layout
            // params.
            PoetryCalendarYearNote.alignToHeader(contentRoot);
        }

        /**
         * Text, corner-frame and badge colors come from separate per-date settings lookups; the
         * divider takes the text color.
         */
        private void applyColors(CalendarDay day) {
            Context ctx = itemView.getContext();
            int textColor = PoetryCalendarSettings.getTextColorForDate(ctx, day);
            int frameColor = PoetryCalendarSettings.getNoteColorForDate(ctx, day);

            dayNumber.setTextColor(textColor);
            dateLabel.setTextColor(textColor);
            noteText.setTextColor(textColor);
            yearNote.setInk(textColor);
            topLunarText.setTextColor(textColor);
            lunarText.setTextColor(textColor);
            noteTitle.setTextColor(textColor);
            noteBody.setTextColor(textColor);
            leftCorner.setFrameColor(frameColor);
            rightCorner.setFrameColor(frameColor);
            divider.setBackgroundColor(textColor);
            int cardColor = PoetryCalendarSettings.getCardColorForDate(ctx, day);
            weekdayLabel.setBackgroundTintList(ColorStateList.valueOf(cardColor));
            // Dark text on a light badge and white text on a dark one, decided by isLightColor.
            weekdayLabel.setTextColor(isLightColor(cardColor) ? 0xFF3A3632 : 0xFFFFFFFF);
        }

        /**
         * With no translation text, the note container and the right corner are hidden, and the
         * work title is hidden even if it exists.
         */
        private void bindNote(TranslationText translation, Works work) {
            boolean hasTranslation = translation != null && !TextUtils.isEmpty(translation.text);
            noteContainer.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
            rightCorner.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);

            String title = getWorkTitle(work);
            boolean showWorkInfo = hasTranslation && !TextUtils.isEmpty(title);
            noteBlock.setVisibility(showWorkInfo ? View.VISIBLE : View.GONE);
            if (showWorkInfo) {
                noteBody.setText(title);
            }
            // Recomputed here because the right corner's visibility may just have changed, and
            // updateDividerVisibility reads it.
            updateDividerVisibility(PoetryCalendarSettings.isCardFaceFour());

            if (hasTranslation) {
                lunarText.setText(translation.text);
            }
        }

        private void applyFonts() {
            noteText.setTextSize(PoetryCalendarSettings.getPoemTextSize());
            noteText.setTypeface(PoetryCalendarSettings.getCachedTypeface(itemView.getContext()));
            lunarText.setTypeface(getTypeface(itemView.getContext()));
            noteBody.setTypeface(getTypeface(itemView.getContext()));
            PoetryCalendarSettings.applyNoteTextSize(topLunarText, lunarText);
            PoetryCalendarSettings.applyNoteTextSize(noteTitle, noteBody);
        }

        /**
         * There are three paths: a cache hit binds at once; a work with no content shows an empty
         * note while a worker thread reads the database; otherwise the local translation is built
         * on the calling thread and handed to resolveNote.
         */
        private void loadNote(LikePost post, String quoteText, Map<String, TranslationText> noteCache) {
            Works work = post == null ? null : post.getWorks();
            String key = buildCacheKey(work, quoteText);
            currentKey = key;
            TranslationText cached = noteCache.get(key);
            if (cached != null) {
                bindNote(cached, work);
                return;
            }

            Context appContext = itemView.getContext().getApplicationContext();
            if (work != null && TextUtils.isEmpty(work.getContent())) {
                // The work has no content loaded; look it up off the main thread.
                bindNote(TranslationText.empty(), work);
                // The ids are copied before the thread starts, so the worker reads only these
                // values and its own database results.
                final int localId = work.getLocalWorkId();
                final String remoteId = work.getObjectId();
                new Thread(() -> loadLocalNoteAsync(appContext, localId, remoteId, work, quoteText,
                        key, noteCache), "calendar-legacy-notes").start();
                return;
            }

            TranslationText local = TranslationText.forWork(appContext, work, quoteText);
            resolveNote(appContext, work, quoteText, key, noteCache, local);
        }

        /**
         * Runs on the worker thread. If the database has no match it falls back to the work passed
         * in, then moves back to the main thread through itemView.post.
         */
        private void loadLocalNoteAsync(
                Context appContext,
                int localId,
                String remoteId,
                Works post,
                String quoteText,
                String key,
                Map<String, TranslationText> noteCache
        ) {
            Works work = loadLocalWork(appContext, localId, remoteId);
            if (work == null) work = post;
            final Works resolved = work;
            TranslationText local = TranslationText.forWork(appContext, resolved, quoteText);
            itemView.post(() -> applyIfCurrent(key, appContext, resolved, quoteText, noteCache, local));
        }

        private void applyIfCurrent(
                String key,
                Context appContext,
                Works work,
                String quoteText,
                Map<String, TranslationText> noteCache,
                TranslationText local
        ) {
            // The holder may have been rebound while the lookup ran; a changed key means the
            // result belongs to another page and is dropped.
            if (!key.equals(currentKey)) return;
            resolveNote(appContext, work, quoteText, key, noteCache, local);
        }

        /**
         * With no work, only local text can be shown and no AI request is made. With a work,
         * usable local text is cached and shown, and the AI request is skipped when the work
         * already has a translation or a cached AI translation. Without local text an empty note
         * is shown and the AI translation is requested.
         */
        private void resolveNote(
                Context appContext,
                Works work,
                String quoteText,
                String key,
                Map<String, TranslationText> noteCache,
                TranslationText local
        ) {
            if (work == null) {
                if (local != null && !TextUtils.isEmpty(local.text)) {
                    noteCache.put(key, local);
                    bindNote(local, null);
                } else {
                    bindNote(TranslationText.empty(), null);
                }
                return;
            }

            if (local != null && !TextUtils.isEmpty(local.text)) {
                noteCache.put(key, local);
                bindNote(local, work);
                if (TranslationText.hasTranslation(work, quoteText)
                        || !TextUtils.isEmpty(WorkBodyAiClient.getTranslationIfCached(appContext, work))) {
                    return;
                }
            } else {
                bindNote(TranslationText.empty(), work);
            }

            // The callback goes through postLoadedNote, so applyLoadedNote always runs on the main
            // thread.
            WorkBodyAiClient.translatePrioritized(appContext, work, quoteText,
                    translated -> postLoadedNote(key, noteCache, work, translated));
        }

        private void postLoadedNote(String key, Map<String, TranslationText> noteCache, Works work, String translated) {
            itemView.post(() -> applyLoadedNote(key, translated, noteCache, work));
        }

        private void applyLoadedNote(String key, String translated,
                                     Map<String, TranslationText> noteCache, Works work) {
            if (!key.equals(currentKey)) return;
            TranslationText loaded = TranslationText.fromTranslationLabel(translated);
            // An empty or stale result leaves the note that is already shown, and it is not
            // cached.
            if (TextUtils.isEmpty(loaded.text)) return;
            noteCache.put(key, loaded);
            bindNote(loaded, work);
        }

        /**
         * Tries the local id first (only when positive), then the remote id. Any exception gives
         * null, and the caller then falls back to the work it already has.
         */
        private Works loadLocalWork(Context context, int localId, String remoteId) {
            try {
                WorksDao dao = new WorksDao(context);
                if (localId > 0) {
                    LocalWorks lw = dao.findLocalWorkById(String.valueOf(localId));
                    if (lw != null) {
                        return lw.toWorks();
                    }
                }
                if (!TextUtils.isEmpty(remoteId)) {
                    return dao.findWorkByRemoteId(remoteId);
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * The "l" and "r" prefixes keep local and remote ids from colliding. Local id 12 with
         * quote "q" gives "l12#q"; a work with neither id gives "#q".
         */
        private static String buildCacheKey(Works work, String quoteText) {
            String workKey = "";
            if (work != null) {
                if (work.getLocalWorkId() > 0) {
                    workKey = "l" + work.getLocalWorkId();
                } else if (!TextUtils.isEmpty(work.getObjectId())) {
                    workKey = "r" + work.getObjectId();
                }
            }
            String quote = quoteText == null ? "" : quoteText;
            return workKey + "#" + quote;
        }

        private static String getWorkTitle(Works work) {
            return PoetryCalendarShare.buildWorkInfo(work);
        }

        /**
         * Weighted brightness of the RGB bytes, with alpha ignored. For 0xFFF5F0E6: 0.299*245 +
         * 0.587*240 + 0.114*230 ≈ 240.4, which is above 180, so the color counts as light.
         */
        private static boolean isLightColor(int color) {
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            double luminance = 0.299 * r + 0.587 * g + 0.114 * b;
            return luminance > 180;
        }

        /**
         * The divider shows only on face four and only while the right corner is visible, which
         * bindNote ties to there being a translation.
         */
        private void updateDividerVisibility(boolean faceFour) {
            divider.setVisibility(faceFour && rightCorner.getVisibility() == View.VISIBLE
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * Shows the day's post inside a quote template view that is rebuilt only when the template
     * setting changes, over either a photo bitmap or the template's own background.
     */
    static final class QuoteDayViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout quoteContainer;
        private final TextView emptyText;
        private final ProgressBar progressBar;
        private QuoteTpBaseView quoteView;
        // Snapshot of the quote-template index this holder built its view for.
        // Integer.MIN_VALUE means no view has been built yet.
        private int cachedStyleKey = Integer.MIN_VALUE;

        QuoteDayViewHolder(@NonNull View itemView) {
            super(itemView);
            quoteContainer = itemView.findViewById(R.id.calendar_quote_container);
            emptyText = itemView.findViewById(R.id.calendar_day_state_empty);
            progressBar = itemView.findViewById(R.id.calendar_day_state_loading);
        }

        void bind(CalendarDay day, PoetryCalendarStore store, PoetryCalendarListener listener, Bitmap photoBitmap) {
            PoetryCalendarStore.DayLookup lookup =
                    PoetryCalendarScope.resolveDay(itemView.getContext(), store, day);
            boolean loading = lookup.emptyReason == PoetryCalendarStore.EmptyReason.LOADING;
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            // The empty path returns before ensureQuoteView, so a page without a post never
            // creates a template view.
            if (lookup.post == null) {
                quoteContainer.setVisibility(View.INVISIBLE);
                quoteContainer.setOnClickListener(null);
                emptyText.setVisibility(loading ? View.GONE : View.VISIBLE);
                if (!loading) {
                    emptyText.setText(getEmptyReasonText(lookup.emptyReason));
                }
                return;
            }

            emptyText.setVisibility(View.GONE);
            quoteContainer.setVisibility(View.VISIBLE);
            ensureQuoteView();

            Review review = PoetryCalendarStore.toReview(lookup.post);
            // photoBitmap comes from loadBitmap, which returns null whenever card mode is off.
            boolean photo = PoetryCalendarSettings.isCardModeAvailable();
            quoteView.setCalendarChrome(true);
            quoteView.setBackgroundState(!photo, photoBitmap);
            quoteView.setReview(review);

            View ruleImage = quoteView.findViewById(R.id.q3_rule_qimg);
            // The rule image is hidden only in horizontal layouts; vertical templates keep it.
            if (ruleImage != null && !quoteView.isVerticalLayout()) {
                ruleImage.setVisibility(View.GONE);
            }

            // Both the template and its container take the day click, so taps on either one open
            // the day.
            quoteView.setOnClickListener(v -> listener.onDayClick(day));
            quoteContainer.setOnClickListener(v -> listener.onDayClick(day));
        }

        /**
         * Builds a new template when there is no view yet or the template index setting has
         * changed since the last build, and replaces the container's children with it. Otherwise
         * the existing view is reused as is.
         */
        private void ensureQuoteView() {
            int styleSnapshot = PoetryCalendarSettings.getQuoteTemplateIndex(itemView.getContext());
            if (quoteView != null && cachedStyleKey == styleSnapshot) {
                return;
            }
            cachedStyleKey = styleSnapshot;
            quoteContainer.removeAllViews();
            quoteView = QuoteTpBaseView.createTemplate(styleSnapshot, itemView.getContext());
            quoteView.setCalendarChrome(true);
            quoteView.setIsTop(false);
            quoteView.setCanFlip(false);
            quoteView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            quoteContainer.addView(quoteView);
        }
    }
}
