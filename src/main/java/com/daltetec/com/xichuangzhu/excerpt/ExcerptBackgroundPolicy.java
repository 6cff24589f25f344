/*
 * Holds the constants and pure decision functions behind excerpt backgrounds: which modes reveal
 * or stack cards, how indices wrap or advance, how large a rendering bitmap should be, and how
 * drag progress becomes an alpha. None of these methods keeps state. Each depends only on its
 * arguments, apart from nextRandomIndex, which draws from Math.random.
 */
package com.daltetec.com.xichuangzhu.excerpt;

public final class ExcerptBackgroundPolicy {
    private ExcerptBackgroundPolicy() {}

    /**
     * Twenty-four keys, a numbered base name and a w-suffixed partner for each of twelve numbers;
     * isPolicyBackgroundKey recognizes them by their shared prefix.
     */
    public static final String[] BACKGROUND_KEYS = new String[] {
            "poetry_bg_t1", "poetry_bg_t1w", "poetry_bg_t2", "poetry_bg_t2w",
            "poetry_bg_t3", "poetry_bg_t3w", "poetry_bg_t4", "poetry_bg_t4w",
            "poetry_bg_t5", "poetry_bg_t5w", "poetry_bg_t6", "poetry_bg_t6w",
            "poetry_bg_t7", "poetry_bg_t7w", "poetry_bg_t8", "poetry_bg_t8w",
            "poetry_bg_t9", "poetry_bg_t9w", "poetry_bg_t10", "poetry_bg_t10w",
            "poetry_bg_t11", "poetry_bg_t11w", "poetry_bg_t12", "poetry_bg_t12w"
    };

    public static final int MAX_SCROLL_ITEMS = 20;
    public static final int MIN_CARD_COUNT = 3;
    public static final int CARD_STACK_SIZE = 2;
    public static final int DEFAULT_PAGE_SIZE = 24;
    public static final int SOFT_PAGE_LIMIT = 100;
    public static final int REPEAT_THRESHOLD = 3;
    public static final int MAX_BITMAP_SIZE = 4096;
    public static final int JPEG_QUALITY = 95;
    public static final float REVEAL_THRESHOLD = 0.8f;
    public static final float DRAG_REVEAL_FACTOR = 0.4f;

    public static float clampUnit(float value) {
        return Math.min(Math.max(value, 0f), 1f);
    }

    public static boolean isPainting(ExcerptBackgroundMode mode) {
        return mode == ExcerptBackgroundMode.PAINTING;
    }

    public static boolean isImageMode(ExcerptBackgroundMode mode) {
        return mode == ExcerptBackgroundMode.WALLPAPER
                || mode == ExcerptBackgroundMode.RANDOM
                || mode == ExcerptBackgroundMode.PAINTING;
    }

    public static boolean passThrough(boolean value) {
        return value;
    }

    public static boolean isNotDefault(ExcerptBackgroundMode mode) {
        return mode != ExcerptBackgroundMode.DEFAULT;
    }

    public static boolean isPolicyBackgroundKey(String key) {
        return key != null && key.startsWith("poetry_bg_t");
    }

    public static boolean shouldShowHint(int distinctCount, boolean hintShown) {
        return !hintShown && distinctCount >= MIN_CARD_COUNT;
    }

    /**
     * Moves step places around a ring of size entries. An out-of-range position restarts from 0,
     * and step % size keeps the sum above -size, so adding size makes it non-negative: position 9,
     * size 4, step -5 gives safe position 0 and step -1, so the result is 3. Returns null when
     * there is nothing to move between.
     */
    public static Integer wrapIndex(int position, int size, int step) {
        if (size <= 1 || step == 0) {
            return null;
        }
        int safePosition = position >= 0 && position < size ? position : 0;
        int normalizedStep = step % size;
        return (safePosition + normalizedStep + size) % size;
    }

    public static int clampScrollItems(int stored) {
        return Math.max(0, Math.min(stored, MAX_SCROLL_ITEMS));
    }

    /**
     * Never more than CARD_STACK_SIZE previews and never more than stackCount - 1: stacks of 1, 2
     * and 5 give 0, 1 and 2.
     */
    public static int clampPreviewCount(int stackCount) {
        return Math.min(Math.max(0, CARD_STACK_SIZE), Math.max(0, stackCount - 1));
    }

    /**
     * Chooses a bitmap side of twice the screen's long side, at least 1440 and at most
     * MAX_BITMAP_SIZE: 1080x2400 gives 4800 and then 4096, 600x400 gives 1440, and 0x0 falls back
     * to 1080, giving 2160.
     */
    public static int computeBitmapSize(int metricsWidth, int metricsHeight) {
        int longSide = Math.max(metricsWidth, metricsHeight);
        if (longSide <= 0) {
            longSide = 1080;
        }
        int size = longSide * 2;
        if (size < 1440) {
            size = 1440;
        }
        return size > MAX_BITMAP_SIZE ? MAX_BITMAP_SIZE : size;
    }

    /**
     * Multiplies the long side by the scale, which is capped at 2 but has no lower bound;
     * 1080x1920 at scale 3 gives 3840, truncated toward zero.
     */
    public static int scaledDimension(int baseWidth, int baseHeight, float scale) {
        return (int) (Math.max(baseWidth, baseHeight) * Math.min(scale, 2f));
    }

    public static Integer validIndexOrNull(int index, int size) {
        return size > 0 && index >= 0 && index < size ? Integer.valueOf(index) : null;
    }

    /**
     * Returns null once index + 1 reaches size, so index 4 of 5 ends the sequence; there is no
     * wrap-around.
     */
    public static Integer nextIndex(int index, int size) {
        int next = index + 1;
        return next >= 0 && next < size ? Integer.valueOf(next) : null;
    }

    public enum RemovalOutcome {
        STAY,
        EMPTY_DEFAULT
    }

    /**
     * Any remaining item maps to STAY; zero or a negative count maps to EMPTY_DEFAULT.
     */
    public static RemovalOutcome removalOutcomeFor(int remainingSize) {
        return remainingSize >= 1 ? RemovalOutcome.STAY : RemovalOutcome.EMPTY_DEFAULT;
    }

    /**
     * True when at most REPEAT_THRESHOLD items remain past the visible one, for example 10 items
     * with index 7 visible leaves 3; an empty list also counts as near the end.
     */
    public static boolean isNearEnd(int visibleIndex, int itemCount) {
        if (itemCount <= 0) {
            return true;
        }
        return itemCount - visibleIndex <= REPEAT_THRESHOLD;
    }

    public static boolean isBelowSoftLimit(int itemCount) {
        return itemCount < SOFT_PAGE_LIMIT;
    }

    public static boolean either(boolean first, boolean second) {
        return first || second;
    }

    /**
     * Returns null below one entry, and 0 for a missing or out-of-range previous index or a single
     * entry. Two entries strictly alternate. With three or more it picks at random, and a pick
     * equal to the previous index is replaced by previous + 1 with wrap-around, so previous 4 of 5
     * drawing 4 yields 0.
     */
    public static Integer nextRandomIndex(Integer previousIndex, int randomCount) {
        if (randomCount < 2 && randomCount < 1) {
            return null;
        }
        if (randomCount < 1) {
            return null;
        }
        if (previousIndex == null || previousIndex < 0 || previousIndex >= randomCount) {
            return 0;
        }
        if (randomCount == 1) {
            return 0;
        }
        if (randomCount == 2) {
            return previousIndex == 0 ? 1 : 0;
        }
        int candidate = (int) (Math.random() * randomCount);
        if (candidate != previousIndex && candidate >= 0 && candidate < randomCount) {
            return candidate;
        }
        return (previousIndex + 1) % randomCount;
    }

    public static boolean hasAtLeastOne(int count) {
        return count >= 1;
    }

    public static boolean hasAtLeastTwo(int count) {
        return count >= 2;
    }

    public static boolean isCardWithCount(ExcerptBackgroundMode mode, int cardCount) {
        return mode == ExcerptBackgroundMode.CARD && hasAtLeastOne(cardCount);
    }

    /**
     * Differs from hasContent: RANDOM needs two images to reveal but only one to count as content,
     * and PAINTING is revealable though hasContent reports false for it, while CARD is the
     * reverse.
     */
    public static boolean isRevealable(
            ExcerptBackgroundMode mode,
            boolean hasWallpaper,
            int randomCount,
            boolean hasPainting
    ) {
        switch (mode) {
            case WALLPAPER:
                return hasWallpaper;
            case RANDOM:
                return hasAtLeastTwo(randomCount);
            case PAINTING:
                return hasPainting;
            case DEFAULT:
            case CARD:
            default:
                return false;
        }
    }

    public static boolean hasContent(
            ExcerptBackgroundMode mode,
            boolean hasWallpaper,
            int randomCount,
            int cardCount
    ) {
        switch (mode) {
            case WALLPAPER:
                return hasWallpaper;
            case RANDOM:
                return hasAtLeastOne(randomCount);
            case CARD:
                return hasAtLeastOne(cardCount);
            case PAINTING:
            case DEFAULT:
            default:
                return false;
        }
    }

    public static boolean usesStackedCards(ExcerptBackgroundMode mode) {
        switch (mode) {
            case WALLPAPER:
            case RANDOM:
            case CARD:
                return true;
            case PAINTING:
            case DEFAULT:
            default:
                return false;
        }
    }

    /**
     * Drag-driven alpha: metric is clamped to 0..1, so 1.3 shows fully, and content that is not
     * revealable stays at 0.
     */
    public static float revealAlpha(
            StackedBackCardInteraction interaction,
            boolean revealable,
            float metric
    ) {
        switch (interaction) {
            case NEVER_REVEAL:
                return 0f;
            case VISIBLE:
                return 1f;
            case REVEAL_NEXT_ON_DRAG:
            default:
                return revealable ? clampUnit(metric) : 0f;
        }
    }

    public enum PageCanvas {
        GROUPED,
        LIBRARY_CONTENT,
        PHOTO
    }

    /**
     * A ready photo takes priority over library content, which takes priority over the grouped
     * fallback.
     */
    public static PageCanvas pageCanvasFor(boolean photoReady, boolean anyContainsLibraryContent) {
        if (photoReady) {
            return PageCanvas.PHOTO;
        }
        if (anyContainsLibraryContent) {
            return PageCanvas.LIBRARY_CONTENT;
        }
        return PageCanvas.GROUPED;
    }

    public enum StackedBackCardInteraction {
        VISIBLE,
        REVEAL_NEXT_ON_DRAG,
        NEVER_REVEAL
    }

    /**
     * Only DEFAULT gets VISIBLE; no mode maps to NEVER_REVEAL here.
     */
    public static StackedBackCardInteraction interactionFor(ExcerptBackgroundMode mode) {
        switch (mode) {
            case WALLPAPER:
            case RANDOM:
            case CARD:
            case PAINTING:
                return StackedBackCardInteraction.REVEAL_NEXT_ON_DRAG;
            case DEFAULT:
            default:
                return StackedBackCardInteraction.VISIBLE;
        }
    }
}
