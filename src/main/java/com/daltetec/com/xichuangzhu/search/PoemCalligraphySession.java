/*
 * Holds the latest calligraphy result in static fields so another screen can read it without
 * passing a bitmap through an Intent. set overwrites all seven fields together, and clear nulls
 * them all. The fields only last as long as the process, so readers must handle null.
 */
package com.daltetec.com.xichuangzhu.search;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

final class PoemCalligraphySession {
    /**
     * The bitmap stays referenced here until clear or the next set replaces it.
     */
    static Bitmap image;
    static List<PoemCalligraphyModels.Line> lines;
    static Map<String, PoemCalligraphyModels.GlyphPick> picks;
    static PoemCalligraphyModels.Layout layout;
    static PoemCalligraphyModels.Preference preference;
    static String title;
    static String author;

    private PoemCalligraphySession() {
    }

    static void set(Bitmap image, List<PoemCalligraphyModels.Line> lines,
                    Map<String, PoemCalligraphyModels.GlyphPick> picks,
                    PoemCalligraphyModels.Layout layout,
                    PoemCalligraphyModels.Preference preference,
                    String title, String author) {
        PoemCalligraphySession.image = image;
        PoemCalligraphySession.lines = lines;
        PoemCalligraphySession.picks = picks;
        PoemCalligraphySession.layout = layout;
        PoemCalligraphySession.preference = preference;
        PoemCalligraphySession.title = title;
        PoemCalligraphySession.author = author;
    }

    static void clear() {
        image = null;
        lines = null;
        picks = null;
        layout = null;
        preference = null;
        title = null;
        author = null;
    }
}
