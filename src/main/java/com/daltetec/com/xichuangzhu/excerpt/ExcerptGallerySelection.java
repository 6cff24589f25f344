/*
 * Tracks an ordered, bounded selection of gallery items, unique by item id, and runs the
 * registered listeners whenever it changes. toggleItem adds or removes an item by id within the
 * maximum, and canSubmit checks the count against both bounds. markChanged and consumeChange form
 * a one-shot dirty flag. close ends the session: it empties the selection, notifies once more and
 * drops the listeners, after which toggleItem and removeItem change nothing.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExcerptGallerySelection {
    /**
     * Value holder; the selection identifies an entry by itemId alone.
     */
    static final class GallerySelectionItem {
        final String itemId;
        final String title;
        final String author;
        final int position;

        GallerySelectionItem(
                String itemId,
                String title,
                String author,
                int position
        ) {
            this.itemId = itemId;
            this.title = title;
            this.author = author;
            this.position = position;
        }
    }

    private final int maxCount;
    private final int minCount;
    private final List<GallerySelectionItem> items = new ArrayList<>();
    /**
     * Copy-on-write, so a listener can add or remove listeners while notifyListeners is iterating
     * without a ConcurrentModificationException.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private boolean closed = false;
    private boolean changePending = false;

    /**
     * Both bounds are raised to at least 1. Nothing forces minCount to be at most maxCount; if it
     * is larger, canSubmit never returns true.
     */
    ExcerptGallerySelection(int maxCount, int minCount) {
        this.maxCount = Math.max(1, maxCount);
        this.minCount = Math.max(1, minCount);
    }

    void addListener(Runnable listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    boolean isClosed() {
        return closed;
    }

    int getCount() {
        return items.size();
    }

    int getMaxCount() {
        return maxCount;
    }

    int getMinCount() {
        return minCount;
    }

    boolean canSubmit() {
        return !closed && items.size() >= minCount && items.size() <= maxCount;
    }

    /**
     * Returns a new list, so callers cannot reorder or resize the selection through it.
     */
    List<GallerySelectionItem> getItems() {
        return new ArrayList<>(items);
    }

    // Returns the 1-based selection order of the item, or null if it is not selected.
    Integer indexOfItem(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }
        for (int index = 0; index < items.size(); index++) {
            if (itemId.equals(items.get(index).itemId)) {
                return index + 1;
            }
        }
        return null;
    }

    void removeItem(String itemId) {
        if (closed || TextUtils.isEmpty(itemId)) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            if (itemId.equals(items.get(index).itemId)) {
                items.remove(index);
                notifyListeners();
                return;
            }
        }
    }

    void markChanged() {
        changePending = true;
        notifyListeners();
    }

    /**
     * Read-and-clear: two markChanged calls before one consume still yield a single true.
     */
    boolean consumeChange() {
        if (!changePending) {
            return false;
        }
        changePending = false;
        return true;
    }

    void close() {
        closed = true;
        items.clear();
        notifyListeners();
        // Listeners are dropped only after the final notification, so each one still sees the
        // emptied, closed state once.
        listeners.clear();
    }

    enum ToggleResult {
        ADDED,
        REMOVED,
        REJECTED_AT_MAX
    }

    /**
     * Matches by itemId, so a different object with the same id removes the existing entry.
     * REJECTED_AT_MAX is also returned for a closed selection and for a null or id-less item.
     */
    ToggleResult toggleItem(GallerySelectionItem item) {
        if (closed || item == null || TextUtils.isEmpty(item.itemId)) {
            return ToggleResult.REJECTED_AT_MAX;
        }
        for (int index = 0; index < items.size(); index++) {
            if (item.itemId.equals(items.get(index).itemId)) {
                items.remove(index);
                notifyListeners();
                return ToggleResult.REMOVED;
            }
        }
        // Only adding is refused when the selection is full; removing still works at the limit.
        if (items.size() >= maxCount) {
            return ToggleResult.REJECTED_AT_MAX;
        }
        items.add(item);
        notifyListeners();
        return ToggleResult.ADDED;
    }

    private void notifyListeners() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
