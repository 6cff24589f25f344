/*
 * Keeps an ordered list of background image entries built from ShareImage records, plus a cursor
 * (currentIndex) into that list. setImages replaces the list and resets the cursor, while
 * addImages appends only images whose objectId is not already present. advance and advanceBy ask
 * ExcerptBackgroundPolicy for the next position. Each entry resolves its linked work, preferring
 * or enriching it from the local database through WorksDao, and derives its quote, author, title,
 * dynasty and image URLs once at construction. An entry can then become a Review, reusing a stored
 * review for the same work when one fits.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.text.TextUtils;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 摘录背景图片列表，并记录当前所在位置。
 */
public class ExcerptGallery {
    /**
     * Keeps insertion order; setImages and addImages skip images with a null or empty objectId.
     */
    private final List<ExcerptImageItem> items = new ArrayList<>();
    /**
     * Reset to 0 whenever the list is cleared or replaced, so it is out of range while the list is
     * empty, and getCurrent then returns null.
     */
    private int currentIndex = 0;

    /**
     * The cursor is reset before the null check, so passing null leaves an empty gallery rather
     * than keeping the old entries.
     */
    public void setImages(List<ShareImage> images) {
        items.clear();
        currentIndex = 0;
        if (images == null) return;
        for (ShareImage image : images) {
            if (image == null || TextUtils.isEmpty(image.getObjectId())) continue;
            items.add(new ExcerptImageItem(image));
        }
    }

    /**
     * The cursor is left unchanged. existingIds is a fresh copy that grows as images are added, so
     * duplicates inside the incoming list are dropped too: with ids [a], incoming [b, a, b] adds
     * only b.
     */
    public void addImages(List<ShareImage> images) {
        if (images == null) return;
        List<String> existingIds = getObjectIds();
        for (ShareImage image : images) {
            if (image == null || TextUtils.isEmpty(image.getObjectId())) continue;
            if (existingIds.contains(image.getObjectId())) continue;
            items.add(new ExcerptImageItem(image));
            existingIds.add(items.get(items.size() - 1).objectId);
        }
    }

    public void clear() {
        items.clear();
        currentIndex = 0;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null on an empty gallery, because index 0 is then out of range.
     */
    public ExcerptImageItem getCurrent() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Any index outside 0..size-1 gives null instead of throwing.
     */
    public ExcerptImageItem getItem(int index) {
        if (index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    /**
     * An out-of-range index leaves the cursor unchanged and reports false.
     */
    public boolean setCurrentIndex(int index) {
        if (index < 0 || index >= items.size()) return false;
        currentIndex = index;
        return true;
    }

    /**
     * Peeks one past the cursor without moving it, with no wrap, so at the last entry the result
     * is null.
     */
    public ExcerptImageItem getNextItem() {
        return getItem(currentIndex + 1);
    }

    /**
     * A new list is built on each call, so callers can extend it, as addImages does, without
     * touching the gallery.
     */
    public List<String> getObjectIds() {
        List<String> ids = new ArrayList<>();
        for (ExcerptImageItem item : items) {
            ids.add(item.objectId);
        }
        return ids;
    }

    /**
     * Moves the cursor to the position returned by ExcerptBackgroundPolicy.nextIndex; when that is
     * null the cursor stays put and null is returned.
     */
    public ExcerptImageItem advance() {
        Integer nextIndex = ExcerptBackgroundPolicy.nextIndex(currentIndex, getCount());
        if (nextIndex == null) return null;
        currentIndex = nextIndex;
        return getCurrent();
    }

    /**
     * Returns the entry at the position given by ExcerptBackgroundPolicy.wrapIndex for this step
     * but does not move currentIndex; when that position is null it falls back to getNextItem,
     * which can itself be null.
     */
    public ExcerptImageItem advanceBy(int step) {
        Integer nextIndex = ExcerptBackgroundPolicy.wrapIndex(currentIndex, getCount(), step);
        if (nextIndex == null) return getNextItem();
        return getItem(nextIndex);
    }

    /**
     * Rebuilds the entry's derived fields from the new image. An invalid index or a null image is
     * ignored, the cursor is not changed, and the new objectId is not checked for emptiness or
     * duplicates.
     */
    public void replaceImage(int index, ShareImage image) {
        if (index < 0 || index >= items.size() || image == null) return;
        items.set(index, new ExcerptImageItem(image));
    }

    /**
     * A snapshot of one background image and the text shown with it. Every string field except
     * objectId is non-null and is empty when nothing was found.
     */
    public static class ExcerptImageItem {
        public final String objectId;
        public final ShareImage shareImage;
        public final String quote;
        public final String author;
        public final String title;
        public final String dynasty;
        public final String cover;
        public final String image;
        /**
         * 0 when no work was resolved; toReview and findReview treat any value of 0 or less as "no
         * work".
         */
        public final int workId;

        /**
         * The order matters: the raw work attached to the image is found first, resolveWorks may
         * then replace or enrich it from the local database, and only after that are the text
         * fields read.
         */
        ExcerptImageItem(ShareImage shareImage) {
            this.shareImage = shareImage;
            this.objectId = shareImage.getObjectId();
            Works works = resolveWorks(worksOf(shareImage));
            this.workId = works != null ? works.getLocalWorkId() : 0;
            this.quote = excerptText(works, shareImage);
            this.author = works != null ? nonNull(works.getAuthor()) : "";
            this.title = works != null ? nonNull(works.getTitle()) : "";
            this.dynasty = works != null ? nonNull(works.getDynasty()) : "";
            // cover and image each fall back to ExcerptModelConverter.getImageUrl when the image's
            // own field is blank, and the result is trimmed.
            this.cover = firstNonBlank(shareImage.getCover(), ExcerptModelConverter.getImageUrl(shareImage));
            this.image = firstNonBlank(shareImage.getImage(), ExcerptModelConverter.getImageUrl(shareImage));
        }

        /**
         * Takes the first non-blank source in this order: the work's firstSentence, excerpt or
         * subtitle, then the first non-blank line of its content cut to 36 chars, then the image's
         * own excerpt or quote, and finally the work title. A work with only the content "Line
         * one\nLine two" yields "Line one".
         */
        private static String excerptText(Works works, ShareImage shareImage) {
            String excerpt = works != null
                    ? firstNonBlank(
                            works.getString("firstSentence"),
                            works.getString("excerpt"),
                            works.getSubTitle())
                    : "";
            if (TextUtils.isEmpty(excerpt) && works != null) {
                excerpt = abbreviate(works.getContent(), 36);
            }
            if (TextUtils.isEmpty(excerpt) && shareImage != null) {
                excerpt = firstNonBlank(
                        shareImage.getString("excerpt"),
                        shareImage.getString("quote"));
            }
            if (TextUtils.isEmpty(excerpt) && works != null) {
                excerpt = works.getTitle();
            }
            return nonNull(excerpt);
        }

        /**
         * Accepts the "work" field as a Works, a generic LCObject or a Map, each converted through
         * ExcerptModelConverter. getWorks is tried only when none of these match, and an exception
         * there yields null.
         */
        private static Works worksOf(ShareImage shareImage) {
            if (shareImage == null) return null;
            Object workValue = shareImage.get("work");
            if (workValue instanceof Works) {
                return ExcerptModelConverter.toWorks((Works) workValue);
            }
            if (workValue instanceof LCObject) {
                return ExcerptModelConverter.toWorks((LCObject) workValue);
            }
            if (workValue instanceof Map) {
                return ExcerptModelConverter.mapToWorks((Map) workValue);
            }
            try {
                Works works = shareImage.getWorks();
                if (works != null) {
                    return ExcerptModelConverter.toWorks(works);
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * With no application context the work is returned unchanged. Otherwise a local copy is
         * looked up by local id and then by remote objectId. If the incoming work already has a
         * firstSentence, content or title, it wins and only takes the local id when it has none;
         * if not, the local copy replaces it. Any database exception falls back to the incoming
         * work.
         */
        private static Works resolveWorks(Works works) {
            if (XichuangzhuApplication.appContext == null) return works;
            try {
                WorksDao worksDao = new WorksDao(XichuangzhuApplication.appContext);
                Works localWorks = null;
                if (works != null && works.getLocalWorkId() > 0) {
                    localWorks = worksDao.findWorkById(String.valueOf(works.getLocalWorkId()));
                }
                if (localWorks == null && works != null && !TextUtils.isEmpty(works.getObjectId())) {
                    localWorks = worksDao.findWorkByRemoteId(works.getObjectId());
                }
                if (localWorks == null) return works;
                if (works != null && (
                        !TextUtils.isEmpty(works.getString("firstSentence"))
                        || !TextUtils.isEmpty(works.getString("content"))
                        || !TextUtils.isEmpty(works.getString("title")))) {
                    if (works.getLocalWorkId() <= 0 && localWorks.getLocalWorkId() > 0) {
                        works.setLocalWorkId(localWorks.getLocalWorkId());
                    }
                    return works;
                }
                return localWorks;
            } catch (Exception ignored) {
                return works;
            }
        }

        /**
         * Takes the first non-blank line, trimmed, and cuts it to maxLength chars plus "…": with
         * 36, a 40-char line becomes its first 36 chars and the ellipsis. When every line is
         * blank, the trimmed whole text is used. Length counts UTF-16 units.
         */
        private static String abbreviate(String text, int maxLength) {
            if (TextUtils.isEmpty(text)) return "";
            String[] lines = text.split("\\r?\\n");
            String candidate = text.trim();
            for (String line : lines) {
                if (!TextUtils.isEmpty(line) && !TextUtils.isEmpty(line.trim())) {
                    candidate = line.trim();
                    break;
                }
            }
            if (candidate.length() <= maxLength) return candidate;
            return candidate.substring(0, maxLength) + "…";
        }

        /**
         * Returns the first value that has non-whitespace content, trimmed; "" when none has any
         * or when the array is null.
         */
        private static String firstNonBlank(String... values) {
            if (values == null) return "";
            for (String value : values) {
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                    return value.trim();
                }
            }
            return "";
        }

        private static String nonNull(String value) {
            return value == null ? "" : value;
        }

        /**
         * A stored review for this work that has a non-empty quote is returned as is. Otherwise a
         * new Review is built from this item, using the title when the quote is empty and copying
         * each value into its _tr counterpart. work_id is set only when workId is positive.
         */
        public Review toReview() {
            Review reviewObj = findReview();
            if (reviewObj != null && !TextUtils.isEmpty(reviewObj.getQuote())) return reviewObj;
            Review review = new Review();
            String text = TextUtils.isEmpty(quote) ? title : quote;
            review.setQuote(text);
            review.setQuote_tr(text);
            review.setAuthor(author);
            review.setAuthor_tr(author);
            review.setWork(title);
            review.setWorwork_trk_tr(title);
            review.setDynasty(dynasty);
            review.setDynasty_tr(dynasty);
            if (workId > 0) review.setWork_id(workId);
            return review;
        }

        /**
         * Trimmed quotes match by prefix in either direction, so "A B" matches a stored "A B C"
         * and the reverse. With no prefix match, or an empty quote, the first stored review with
         * any quote is returned. Exceptions yield null.
         */
        private Review findReview() {
            if (workId <= 0) return null;
            try {
                ReviewDao reviewDao = new ReviewDao(XichuangzhuApplication.appContext);
                List<Review> reviews = reviewDao.findByWorkId(workId);
                if (reviews == null || reviews.isEmpty()) return null;
                String normalizedQuote = quote == null ? "" : quote.trim();
                if (!TextUtils.isEmpty(normalizedQuote)) {
                    for (Review review : reviews) {
                        if (review == null || TextUtils.isEmpty(review.getQuote())) continue;
                        String reviewQuote = review.getQuote().trim();
                        if (reviewQuote.startsWith(normalizedQuote) || normalizedQuote.startsWith(reviewQuote)) {
                            return review;
                        }
                    }
                }
                for (Review review : reviews) {
                    if (review != null && !TextUtils.isEmpty(review.getQuote())) return review;
                }
                return null;
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Author and dynasty alone do not count as text.
         */
        public boolean hasText() {
            return !TextUtils.isEmpty(quote) || !TextUtils.isEmpty(title);
        }
    }
}
