/*
 * Shows a swipeable preview of the share card, in which every page draws the same quote or
 * calendar card over a different background from the current RANDOM or CARD set. A ViewPager2 with
 * a looping adapter exposes count × ITEM_STRIDE virtual positions, starts in the middle of them,
 * and maps each position back to a real index with a modulo. Settling on a new page writes that
 * index into ExcerptBackgroundStore or PoetryCalendarSettings and posts a change, while
 * updatePages re-reads the stored index and moves the pager to match; the shared updating flag
 * keeps these two paths from feeding each other. The calendar flags are only stored, and are read
 * the next time pages are counted and bound, and getCaptureView returns the part of the visible
 * page to capture.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ReviewCardBinder;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarBookDeck;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarStyle;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTpBaseView;

/**
 * Preview for excerpt share background switching. Keeps the quote card
 * visible while only the background changes between pages.
 */
public class ExcerptShareBackgroundPreviewView extends FrameLayout {
    /**
     * Virtual pages per real background. With toPagerPosition starting at count * 100, the start
     * sits halfway through the range, e.g. 5 backgrounds give 1000 items and a start near 500.
     */
    private static final int ITEM_STRIDE = 200;

    private final ViewPager2 pager;
    private final PreviewAdapter pagerAdapter = new PreviewAdapter();
    private Review review;
    private int cardWidth;
    private int cardHeight;
    private boolean calendarMode;
    private boolean calendarPreview;
    private ExcerptBackgroundMode backgroundMode;
    /**
     * -1 means no pending choice. getCurrentIndex uses it only while backgroundMode still equals
     * the live mode, and a user swipe clears it.
     */
    private int pendingCardIndex = -1;
    /**
     * Last scroll state reported by the pager; unforced rebuilds are refused unless it is IDLE.
     */
    private int scrollState = ViewPager2.SCROLL_STATE_IDLE;
    /**
     * True while updatePages repositions the pager and while applyPageIndex posts a change, so
     * onPageSelected from setCurrentItem writes nothing back and any refreshPages reached during
     * the posts returns early.
     */
    private boolean updating;
    /**
     * Page bound at the pager's current position, kept up to date by onPageSelected,
     * onBindViewHolder and onViewAttachedToWindow; getCaptureView reads it.
     */
    private PreviewPageView currentPage;

    public ExcerptShareBackgroundPreviewView(Context context) {
        this(context, null);
    }

    public ExcerptShareBackgroundPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        pager = new ViewPager2(context);
        pager.setAdapter(pagerAdapter);
        // Keeps one neighbouring page bound on each side, so the next background is already drawn
        // when a swipe begins.
        pager.setOffscreenPageLimit(1);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager2's first child is its internal RecyclerView. The holder lookup can
                // return null if the page is not laid out yet; onBindViewHolder then records the
                // page instead.
                View child = pager.getChildAt(0);
                if (child instanceof RecyclerView) {
                    RecyclerView.ViewHolder holder =
                            ((RecyclerView) child).findViewHolderForAdapterPosition(position);
                    if (holder instanceof PreviewAdapter.PreviewViewHolder) {
                        currentPage = ((PreviewAdapter.PreviewViewHolder) holder).pageView;
                    }
                }
                // Also runs for programmatic moves, but applyPageIndex returns at once while
                // updating is set.
                applyPageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Applies the settled page again at rest. Repeating is harmless, because
                // applyPageIndex acts only when the index differs from the stored one.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    applyPageIndex(pager.getCurrentItem());
                }
            }
        });
        addView(pager, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        setContentDescription(context.getString(R.string.excerpt_share_background_preview_desc));
    }

    public void setCalendarMode(boolean calendarMode) {
        this.calendarMode = calendarMode;
    }

    public void setCalendarPreview(boolean calendarPreview) {
        this.calendarPreview = calendarPreview;
    }

    private boolean isCalendarActive() {
        return calendarMode || calendarPreview;
    }

    /**
     * A null or short cardSize keeps the previous size. The painting refresh depends only on
     * calendarMode, so calendar preview alone still triggers it. The forced update rebuilds even
     * mid-scroll.
     */
    public void bindReview(Review review, int[] cardSize) {
        this.review = review;
        if (cardSize != null && cardSize.length >= 2) {
            this.cardWidth = cardSize[0];
            this.cardHeight = cardSize[1];
        }
        if (!calendarMode) {
            ExcerptBackgroundManager.getInstance().refreshPainting(false);
        }
        updatePages(true);
    }

    /**
     * Capture target in order of precedence: the whole view when no page is known, the legacy
     * calendar card, the whole page when random backgrounds are available so the background is
     * included, or else the quote card alone.
     */
    public View getCaptureView() {
        if (currentPage == null) {
            return this;
        }
        if (currentPage.calendarView != null) {
            return currentPage.calendarView;
        }
        if (hasRandomBackgrounds()) {
            return currentPage;
        }
        return currentPage.quoteView != null ? currentPage.quoteView : currentPage;
    }

    /**
     * Rebinds every page only when the size actually changes, so repeated calls with the same size
     * cost nothing.
     */
    public void setCardSize(int[] cardSize) {
        if (cardSize == null || cardSize.length < 2) return;
        if (cardWidth != cardSize[0] || cardHeight != cardSize[1]) {
            cardWidth = cardSize[0];
            cardHeight = cardSize[1];
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only records the choice. It shows after the next updatePages, through getCurrentIndex and
     * hasPendingCard.
     */
    public void setBackgroundSelection(ExcerptBackgroundMode mode, int cardIndex) {
        backgroundMode = mode;
        pendingCardIndex = cardIndex;
    }

    public void refreshPages() {
        updatePages(false);
    }

    /**
     * Rebinds all pages and then jumps to the stored index. The adapter recounts pages through
     * getItemCount, so a mode change that alters the count takes effect here.
     */
    private void updatePages(boolean force) {
        // Unless forced, skip while an update is running or the pager is being dragged/settling.
        if (!force && (updating || scrollState != ViewPager2.SCROLL_STATE_IDLE)) return;
        int count = getPageCount();
        boolean multiple = count > 1;
        int targetIndex = getCurrentIndex();
        updating = true;
        pagerAdapter.notifyDataSetChanged();
        // With a single page there is nowhere to swipe, so touch paging is turned off.
        pager.setUserInputEnabled(multiple);
        int pagerPosition = toPagerPosition(targetIndex, count);
        // Jumps without animation, and only when the position differs, so the pager is not reset
        // on every refresh.
        if (pager.getCurrentItem() != pagerPosition) {
            pager.setCurrentItem(pagerPosition, false);
        }
        updating = false;
    }

    /**
     * Turns the position the pager settled on into a stored background index, for example position
     * 503 with 5 pages gives index 3.
     */
    private void applyPageIndex(int pagerPosition) {
        if (updating) return;
        int count = getPageCount();
        if (count <= 1) return;
        int index = wrapIndex(pagerPosition, count);
        ExcerptBackgroundMode mode = getBackgroundMode();
        // Only the two indexed modes have a per-page selection to store. Equal indexes are
        // ignored, which stops repeat calls from posting again.
        if ((mode == ExcerptBackgroundMode.RANDOM || mode == ExcerptBackgroundMode.CARD)
                && index != getCurrentIndex()) {
            // Cleared first so that later reads of getCurrentIndex return the index just stored
            // rather than the older pending one.
            pendingCardIndex = -1;
            updating = true;
            // Calendar previews store their index in the calendar settings, and everything else
            // stores it in the excerpt store, so the two never overwrite each other.
            if (isCalendarActive()) {
                PoetryCalendarSettings.setIndexForMode(mode, index);
                PoetryCalendarSettings.postThemeChanged(true);
            } else {
                ExcerptBackgroundStore.getInstance().setIndexFor(mode, index);
                ExcerptBackgroundManager.getInstance().notifyState(true);
                ExcerptBackgroundManager.getInstance().resetMode();
            }
            updating = false;
        }
    }

    private ExcerptBackgroundMode getBackgroundMode() {
        if (isCalendarActive()) {
            return PoetryCalendarSettings.getExcerptMode();
        }
        return ExcerptBackgroundStore.getInstance().getBackgroundMode();
    }

    /**
     * Index to show: a matching pending choice first, then the stored index, reset to 0 when out
     * of range; e.g. a stored card index of 7 with 5 cards yields 0. Any other mode yields 0.
     */
    private int getCurrentIndex() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode == ExcerptBackgroundMode.CARD) {
            int pending = hasPendingCard() ? pendingCardIndex : (isCalendarActive()
                    ? PoetryCalendarSettings.getCardIndex() : store.getCardCurrentIndex());
            return clampIndex(pending, store.getCardCount());
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            int pending = hasPendingCard() ? pendingCardIndex : (isCalendarActive()
                    ? PoetryCalendarSettings.getRandomIndex() : store.getRandomIndex());
            return clampIndex(pending, store.getRandomCount());
        }
        return 0;
    }

    /**
     * Real page count; a mode whose backgrounds are not ready falls back to a single page. A count
     * of 0 from the store is handled by getItemCount and loadIndex.
     */
    private int getPageCount() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode == ExcerptBackgroundMode.RANDOM && hasRandomBackgrounds()) {
            return store.getRandomCount();
        }
        if (mode == ExcerptBackgroundMode.CARD && hasCardBackgrounds()) {
            return store.getCardCount();
        }
        return 1;
    }

    /**
     * Out-of-range values go to the first item rather than to the nearest end: -1 or 5 with count
     * 5 both give 0.
     */
    private static int clampIndex(int value, int count) {
        if (count <= 0) return 0;
        if (value < 0 || value >= count) return 0;
        return value;
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up: -3 with
     * count 5 gives -3, then 2.
     */
    private static int wrapIndex(int value, int count) {
        if (count <= 0) return 0;
        int wrapped = value % count;
        return wrapped < 0 ? wrapped + count : wrapped;
    }

    // Starts in the middle of the virtual page range so pages can be swiped endlessly both ways.
    private static int toPagerPosition(int index, int count) {
        // Matches getItemCount, which reports a single item when there is at most one page.
        if (count <= 1) return 0;
        // E.g. index 2 of 5 maps to position 502, with 500 positions on either side inside the
        // 1000-item range.
        return count * 100 + index;
    }

    private boolean hasCardBackgrounds() {
        if (isCalendarActive()) {
            return PoetryCalendarSettings.isCardModeAvailable();
        }
        return ExcerptBackgroundStore.getInstance().isCardModeReady();
    }

    private boolean hasRandomBackgrounds() {
        if (isCalendarActive()) {
            return PoetryCalendarSettings.isWallpaperOrRandomAvailable();
        }
        return ExcerptBackgroundStore.getInstance().isCanvasReady();
    }

    /**
     * A pending choice counts only while it was made for the mode that is active now, so a choice
     * made for CARD is not applied to RANDOM.
     */
    private boolean hasPendingCard() {
        return pendingCardIndex >= 0 && backgroundMode == getBackgroundMode();
    }

    /**
     * Every virtual position is bound with the background at its wrapped index, so identical pages
     * repeat every count positions.
     */
    private final class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
        @NonNull
        @Override
        public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PreviewPageView page = new PreviewPageView(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return new PreviewViewHolder(page);
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
            // Reduces the virtual position to a real index before the bitmap lookup.
            int index = loadIndex(position);
            // calendarMode decides whether the calendar chrome is used, while calendar mode or
            // calendar preview together decide where settings are read from.
            holder.pageView.bindPage(review, loadBitmap(index), cardWidth, cardHeight,
                    isCalendarMode(), isCalendarActive());
            // Recycled holders can be rebound at the visible position, so currentPage is updated
            // here as well.
            if (position == pager.getCurrentItem()) {
                currentPage = holder.pageView;
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull PreviewViewHolder holder) {
            // When an already bound page comes back on screen at the current position, it becomes
            // the capture target without being rebound.
            if (holder.getBindingAdapterPosition() == pager.getCurrentItem()) {
                currentPage = holder.pageView;
            }
        }

        @Override
        public int getItemCount() {
            int count = getPageCount();
            // Multiple pages are multiplied out to make the loop; a single page, or none, yields
            // exactly one item.
            return count <= 1 ? 1 : count * ITEM_STRIDE;
        }

        final class PreviewViewHolder extends RecyclerView.ViewHolder {
            final PreviewPageView pageView;

            PreviewViewHolder(@NonNull PreviewPageView itemView) {
                super(itemView);
                this.pageView = itemView;
            }
        }
    }

    /**
     * One preview page: a background layer at the bottom with either a template quote card or a
     * legacy calendar card centred above it at the card size.
     */
    private static final class PreviewPageView extends FrameLayout {
        final ExcerptBackgroundLayerView backgroundLayer;
        QuoteTpBaseView quoteView;
        /**
         * Template the current quoteView was built from; -1 means none, which forces a rebuild on
         * the next layout.
         */
        private int templateId = -1;
        private boolean calendarChrome;
        private boolean inCalendar;
        View calendarView;

        PreviewPageView(Context context) {
            super(context);
            // Added first, so it is drawn beneath whichever card is added later.
            backgroundLayer = new ExcerptBackgroundLayerView(context);
            addView(backgroundLayer, new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));
        }

        /**
         * Picks one of two layouts. The legacy card path clears the background and the quote card,
         * while the template path drops the legacy card, sets the background bitmap and configures
         * the quote card.
         */
        void bindPage(Review review, Bitmap bitmap, int width, int height, boolean calendarChrome, boolean inCalendar) {
            this.calendarChrome = calendarChrome;
            this.inCalendar = inCalendar;
            if (useCalendarChrome()) {
                backgroundLayer.reset();
                if (quoteView != null) {
                    removeView(quoteView);
                    quoteView = null;
                    // Resetting templateId makes layoutQuoteCard rebuild the quote card if the
                    // template path is used later.
                    templateId = -1;
                }
                if (calendarView != null) {
                    removeView(calendarView);
                    calendarView = null;
                }
                // A new card is inflated on every bind, and the previous one has already been
                // removed, so only one card stays attached.
                calendarView = ReviewCardBinder.createCardWithFlag(getContext(), review, !calendarChrome);
                // Legacy card outside the calendar: white shell, square book deck, and the excerpt
                // text size applied to both the main and the secondary poem text.
                if (!calendarChrome) {
                    styleCalendarView(calendarView);
                    com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings.applyPoemTextSize(
                            calendarView.findViewById(R.id.review_content_display),
                            calendarView.findViewById(R.id.review_content_output));
                    com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings.applyPoemTextSize(
                            calendarView.findViewById(R.id.secondary_review_content_display),
                            calendarView.findViewById(R.id.secondary_review_content_output));
                }
                // Sizes are kept at 1 px or more, because the card size is still 0 until one is
                // supplied.
                LayoutParams calendarParams = new LayoutParams(Math.max(1, width), Math.max(1, height));
                calendarParams.gravity = Gravity.CENTER;
                addView(calendarView, calendarParams);
                return;
            }
            if (calendarView != null) {
                removeView(calendarView);
                calendarView = null;
            }
            // Without a usable bitmap the layer is reset, so an old background from a recycled
            // page does not show through.
            if (!hasRandomBackgrounds() || bitmap == null || bitmap.isRecycled()) {
                backgroundLayer.reset();
            } else {
                backgroundLayer.setBackgroundBitmap(bitmap, getBackgroundAlpha(), false);
            }
            layoutQuoteCard(width, height);
            if (quoteView != null && review != null) {
                // The per-page bitmap goes onto the card itself only when card backgrounds are
                // available; otherwise the card gets no bitmap.
                Bitmap cardBitmap = hasCardBackgrounds() ? bitmap : null;
                quoteView.setBackgroundState(false, cardBitmap);
                quoteView.setMinCardSize(Math.max(1, width), Math.max(1, height));
                quoteView.setExpandFullContent(true);
                quoteView.setReview(review);
                if (inCalendar && !calendarChrome) {
                    // Opacity fractions become 0–255 alpha values by truncation, e.g. 0.6 gives
                    // 153.
                    int photoAlpha = (int) (PoetryCalendarSettings.getPhotoOpacity() * 255);
                    int fallbackAlpha = (int) (PoetryCalendarSettings.getCardOpacity() * 255);
                    // Blur is requested only when random backgrounds exist but this page has no
                    // card bitmap.
                    boolean blurIfMissing = hasRandomBackgrounds() && cardBitmap == null;
                    quoteView.setBackgroundImage(cardBitmap, photoAlpha, blurIfMissing, fallbackAlpha);
                }
            }
        }

        /**
         * Both lookups are null-checked, so a card layout without the shell or the book deck is
         * left as it is.
         */
        private void styleCalendarView(View root) {
            View shell = root.findViewById(R.id.flip_card_container);
            if (shell != null) {
                shell.setBackground(new ColorDrawable(getResources().getColor(R.color.white)));
            }
            View poemCard = root.findViewById(R.id.poem_card);
            if (poemCard instanceof PoetryCalendarBookDeck) {
                ((PoetryCalendarBookDeck) poemCard).setSquare(true);
            }
        }

        /**
         * Calendar preview without chrome always uses the template path. With chrome, the saved
         * calendar style decides, and elsewhere the excerpt store's legacy flag decides.
         */
        private boolean useCalendarChrome() {
            if (inCalendar && !calendarChrome) return false;
            if (calendarChrome) {
                return PoetryCalendarStyle.loadStyle(getContext()) == PoetryCalendarStyle.LEGACY;
            }
            return ExcerptBackgroundStore.getInstance().isLegacy();
        }

        /**
         * Builds the quote card from the selected template, or only resizes the existing card when
         * that template is already attached to this page.
         */
        private void layoutQuoteCard(int width, int height) {
            int selectedTemplate = calendarChrome
                    ? PoetryCalendarSettings.getQuoteTemplateIndex(getContext())
                    : AppPrefs.getDefaultedInt(getContext(), "quote_template");
            // The card is rebuilt when there is none, when it was detached from this page, or when
            // the selected template changed.
            if (quoteView == null || quoteView.getParent() != this || templateId != selectedTemplate) {
                if (quoteView != null) {
                    removeView(quoteView);
                    quoteView = null;
                }
                templateId = selectedTemplate;
                // Called before every template creation, so each new card is built after the
                // padding has been computed.
                QuoteTpBaseView.computeMagicWindowPadding(getContext());
                quoteView = QuoteTpBaseView.createTemplate(selectedTemplate, getContext());
                quoteView.setCalendarChrome(calendarChrome);
                quoteView.setIsTop(false);
                // The preview card is made inert, with no flipping, clicks or input, so swipes
                // reach the pager.
                quoteView.setCanFlip(false);
                quoteView.setClickable(false);
                quoteView.setEnabled(false);
                quoteView.setExpandFullContent(true);
                quoteView.setMinCardSize(Math.max(1, width), Math.max(1, height));
                LayoutParams params = new LayoutParams(Math.max(1, width), Math.max(1, height));
                params.gravity = Gravity.CENTER;
                addView(quoteView, params);
            } else {
                // Same template, so only the layout size is updated and the bound content is kept.
                LayoutParams params = (LayoutParams) quoteView.getLayoutParams();
                if (params != null) {
                    params.width = Math.max(1, width);
                    params.height = Math.max(1, height);
                    quoteView.setLayoutParams(params);
                }
            }
        }

        /**
         * Same checks as the outer view, keyed on the inCalendar flag passed at bind time, which
         * equals the outer isCalendarActive.
         */
        private boolean hasCardBackgrounds() {
            if (inCalendar) {
                return PoetryCalendarSettings.isCardModeAvailable();
            }
            return ExcerptBackgroundStore.getInstance().isCardModeReady();
        }

        private boolean hasRandomBackgrounds() {
            if (inCalendar) {
                return PoetryCalendarSettings.isWallpaperOrRandomAvailable();
            }
            return ExcerptBackgroundStore.getInstance().isCanvasReady();
        }

        /**
         * Fraction passed straight to the background layer, taken from the calendar or the excerpt
         * settings to match where the bitmap came from.
         */
        private float getBackgroundAlpha() {
            if (inCalendar) {
                return PoetryCalendarSettings.getPhotoOpacity();
            }
            return ExcerptBackgroundStore.getInstance().getPhotoOpacity();
        }
    }

    /**
     * The count is kept at 1 or more, so a page count of 0 still gives index 0 instead of dividing
     * by zero.
     */
    private int loadIndex(int position) {
        int count = Math.max(getPageCount(), 1);
        return wrapIndex(position, count);
    }

    /**
     * Bitmap for one real index. Calendar pages read only the calendar settings and return null
     * for unknown modes, while excerpt pages end with the active or current bitmap.
     */
    private Bitmap loadBitmap(int index) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (isCalendarActive()) {
            if (mode == ExcerptBackgroundMode.CARD && hasCardBackgrounds()) {
                return PoetryCalendarSettings.getCardBitmap(index);
            }
            if (mode == ExcerptBackgroundMode.RANDOM && hasRandomBackgrounds()) {
                return PoetryCalendarSettings.getRandomBitmap(index);
            }
            if (mode == ExcerptBackgroundMode.WALLPAPER) {
                return PoetryCalendarSettings.getWallpaperBitmap();
            }
            return null;
        }
        if (mode == ExcerptBackgroundMode.CARD && hasCardBackgrounds()) {
            return store.getCardBitmap(index);
        }
        if (mode == ExcerptBackgroundMode.RANDOM && hasRandomBackgrounds()) {
            // For the page that is already selected, the store's active bitmap is reused when it
            // has not been recycled, rather than loading by index.
            if (index == store.getRandomIndex()) {
                Bitmap active = store.getActiveBitmap();
                if (active != null && !active.isRecycled()) {
                    return active;
                }
            }
            return store.getRandomBitmap(index);
        }
        // Modes without a per-index set use the active bitmap while it is usable, and otherwise
        // load the current one.
        Bitmap active = store.getActiveBitmap();
        if (active != null && !active.isRecycled()) {
            return active;
        }
        return store.loadCurrentBitmap();
    }

    /**
     * Reports only the stored calendarMode flag, not calendar preview; the adapter passes it as
     * the chrome flag.
     */
    private boolean isCalendarMode() {
        return calendarMode;
    }

}
