/*
 * Static hub between the reader screen and the rest of the app, holding one Delegate, one
 * Listener, one Callback and the latest pending text, all shared process-wide. setPendingText
 * stores text and pushes it to the listener at once. setListener replays the stored text, so a
 * listener registered later still gets the current value, and empty text is delivered as onClear.
 * isSameLocation and extractFragment compare chapter URLs and parse their fragments, where either
 * '#' or the fullwidth '＃' can mark the fragment.
 */
package app.reader.prefs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class ReaderBridge {

    public interface Listener {
        void onText(String html);

        void onClear();
    }

    /**
     * Only onShow must be implemented. The other hooks default to doing nothing, and
     * shouldIntercept and shouldBlock default to false.
     */
    public interface Delegate {
        void onShow(Activity context, ViewGroup target, String url, String html);
        default void onOpen(Activity context, String linkUrl) {
        }

        default boolean shouldIntercept(String linkUrl) {
            return false;
        }

        default boolean shouldBlock(String linkUrl) {
            return false;
        }

        default void onAttach(Activity context, View target, Runnable finish) {
        }

        default void onRequest(Activity context, String linkUrl, String preTitle, boolean useVpn, String scope,
                                       int delaySeconds, String quiet) {
        }

        default void onEvent(Activity context, String url, String html) {
        }

        default void onReset() {
        }

    }

    private static Delegate delegate;

    private ReaderBridge() {
    }

    private static Listener listener;
    private static Callback callback;
    /**
     * Never null: setPendingText maps null to "", which is why length() is called on it without a
     * check.
     */
    private static String pendingText = "";

    public static void setCallback(Callback next) {
        callback = next;
    }

    public static void setListener(Listener next) {
        listener = next;
        // Passing null only unregisters the listener; nothing is replayed.
        if (listener == null) {
            return;
        }
        if (pendingText.length() == 0) {
            listener.onClear();
            return;
        }
        listener.onText(pendingText);
    }

    public static void clearPending() {
        pendingText = "";
        if (listener != null) {
            listener.onClear();
        }
    }

    public static void notifyCallback() {
        if (callback != null) {
            callback.run();
        }
    }

    public static void setPendingText(String value) {
        if (value == null) {
            value = "";
        }
        pendingText = value;
        if (listener == null) {
            return;
        }
        if (pendingText.length() == 0) {
            listener.onClear();
            return;
        }
        listener.onText(pendingText);
    }

    /**
     * Checks run from strictest to loosest: equality, then either URL containing the other, then
     * equal last path segments. Example: "a/b/c.html?x=1" and "d/c.html" fail the first two checks
     * but both end in "c.html", so the result is true. Empty leaves never match, so two different
     * URLs ending in "/" are not treated as equal here.
     */
    public static boolean isSameLocation(String currentUrl, String targetUrl) {
        if (currentUrl == null || targetUrl == null) {
            return false;
        }
        if (currentUrl.length() == 0 || targetUrl.length() == 0) {
            return false;
        }
        if (currentUrl.equals(targetUrl)) {
            return true;
        }

        if (currentUrl.contains(targetUrl) || targetUrl.contains(currentUrl)) {
            return true;
        }

        String currentLeaf = lastPathSegment(currentUrl);
        String targetLeaf = lastPathSegment(targetUrl);
        return currentLeaf.length() > 0 && currentLeaf.equals(targetLeaf);
    }

    /**
     * Returns the smaller index of the two characters, or -1 only when neither occurs.
     */
    private static int indexOfFirst(String value, char first, char second) {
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

    /**
     * Tries primaryUrl first and falls back only when it yields no name. Returns null when neither
     * URL does.
     */
    public static String extractFragment(String primaryUrl, String fallbackUrl) {
        String primaryValue = parseFragmentName(primaryUrl);
        if (primaryValue != null) {
            return primaryValue;
        }
        return parseFragmentName(fallbackUrl);
    }

            private static String parseFragmentName(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // Whichever marker comes first wins, so "a＃b#c" is read from just after the fullwidth
        // mark.
        int marker = indexOfFirst(url, '＃', '#');
        if (marker < 0) {
            return null;
        }
        String value = url.substring(marker + 1).trim();
        int end = value.length();
        // Example: for "book.html#ch3.xhtml" the text after the marker is "ch3.xhtml", and the cut
        // at '.' leaves "ch3". A fragment that starts with a stop character yields null.
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '.' || ch == ' ' || ch == '\n' || ch == '\r' || ch == '<'
                    || ch == '/' || ch == '?') {
                end = i;
                break;
            }
        }
        value = value.substring(0, end).trim();
        if (value.length() == 0) {
            return null;
        }
        return value;
    }

                /**
                 * The query is dropped first so that a '/' inside it is never taken as the last
                 * separator. For example, "x/y/z.html?p=a/b" gives "z.html". A URL without '/'
                 * comes back whole, minus any query.
                 */
                private static String lastPathSegment(String url) {
        String value = url;
        int query = value.indexOf('?');
        if (query >= 0) {
            value = value.substring(0, query);
        }
        int slash = value.lastIndexOf('/');
        if (slash >= 0) {
            value = value.substring(slash + 1);
        }
        return value;
    }

    public static Delegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(Delegate next) {
        delegate = next;
    }

    /**
     * Clears only when the given object is still the registered one, so an outgoing owner cannot
     * remove a newer registration.
     */
    public static void removeCallback(Callback target) {
        if (callback == target) {
            callback = null;
        }
    }

    /**
     * Same rule as removeCallback: a listener that has already been replaced is left alone.
     */
    public static void removeListener(Listener target) {
        if (listener == target) {
            listener = null;
        }
    }

    public interface Callback {
        void run();
    }
}
