/*
 * Saves and restores the order of the discover sections and which of them are enabled. Both are
 * kept in private SharedPreferences as comma-joined section keys. getSectionOrder rebuilds the
 * list from stored keys, skipping unknown or repeated keys, then appends any section not yet
 * listed. getEnabledSectionKeys returns every key when nothing has been saved; otherwise it
 * returns the saved keys, plus AGENT and GALLERY when the saved order string does not contain
 * their keys. saveSectionOrder writes both strings in one editor commit via apply.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.daltetec.com.xichuangzhu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class DiscoverSectionOrderHelper {

    public static final String PREFS_NAME = "discover_section_order";
    public static final String KEY_SECTION_ORDER = "DiscoverSectionOrder";
    public static final String KEY_SECTION_ENABLED = "DiscoverSectionEnabled";
    public static final String KEY_SECTION_ORDER_CHANGED = "DiscoverSectionOrderDidChange";

    private DiscoverSectionOrderHelper() {
    }

    /**
     * Each constant's key is the token written to preferences. The declaration order is the
     * default order and also the order in which sections missing from storage are appended.
     */
    public enum Section {
        BOOKS("books", R.string.discover_section_books, 102),
        SHARE_IMAGE("shareImage", R.string.discover_section_share_image, 105),
        AUDIO("audio", R.string.discover_section_audio, 101),
        STUDY("study", R.string.discover_section_study, 6),
        JIELONG("jielong", R.string.discover_section_jielong, 2),
        FEIHUA("feihua", R.string.discover_section_feihua, 3),
        QUIZ("quiz", R.string.discover_section_quiz, 100),
        POST_COLLECTION("postCollection", R.string.discover_section_post_collection, 4),
        LIST("list", R.string.discover_section_list, 5),
        TOPIC("topic", R.string.discover_section_topic, 1),
        GALLERY("gallery", R.string.discover_section_gallery, 103),
        AGENT("agent", R.string.discover_section_agent, 1111),
        POST_TAG("postTag", R.string.discover_section_post_tag, -1);

        public final String key;
        @StringRes
        public final int titleRes;
        public final int kind;

        Section(String key, @StringRes int titleRes, int kind) {
            this.key = key;
            this.titleRes = titleRes;
            this.kind = kind;
        }

        /**
         * Matches on exact, case-sensitive key equality. A null, empty or unknown key returns
         * null, so callers must skip the result rather than use it.
         */
        @Nullable
        public static Section fromKey(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            for (Section section : values()) {
                if (section.key.equals(key)) {
                    return section;
                }
            }
            return null;
        }
    }

    @NonNull
    public static List<Section> getAllSections() {
        // Returns a new mutable list, so callers can reorder it without affecting values().
        return new ArrayList<>(Arrays.asList(Section.values()));
    }

    @NonNull
    public static List<Section> getSectionOrder(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY_SECTION_ORDER, null);
        List<Section> allSections = getAllSections();
        // Covers both an absent and an empty stored order; either falls back to the full
        // declaration order.
        if (TextUtils.isEmpty(raw)) {
            return allSections;
        }
        List<Section> ordered = new ArrayList<>();
        Set<Section> seen = new HashSet<>();
        // For example, "audio, books,foo,audio" gives AUDIO then BOOKS: tokens are trimmed, "foo"
        // is unknown and dropped, and the second audio fails seen.add.
        String[] tokens = raw.split(",");
        for (String token : tokens) {
            Section section = Section.fromKey(token.trim());
            if (section != null && seen.add(section)) {
                ordered.add(section);
            }
        }
        // Appends sections that storage did not mention, so every section appears exactly once.
        // Sections declared after a save show up at the end.
        for (Section section : allSections) {
            if (seen.add(section)) {
                ordered.add(section);
            }
        }
        return ordered;
    }

    @NonNull
    public static Set<String> getEnabledSectionKeys(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY_SECTION_ENABLED, null);
        // Defaults to an empty string rather than null so the contains test below needs no null
        // check.
        String orderRaw = prefs.getString(KEY_SECTION_ORDER, "");
        Set<String> enabled = new LinkedHashSet<>();
        // A null value means the enabled set was never saved, and every key counts as enabled. A
        // saved empty string is not null and yields no tokens from the loop below.
        if (raw == null) {
            for (Section section : Section.values()) {
                enabled.add(section.key);
            }
        } else {
            String[] tokens = raw.split(",");
            for (String token : tokens) {
                if (!TextUtils.isEmpty(token.trim())) {
                    enabled.add(token.trim());
                }
            }
            // AGENT and GALLERY count as enabled unless the stored order mentions them
            for (Section section : Section.values()) {
                // For example, a stored "books" with an order lacking both yields books, gallery and agent.
                if (!orderRaw.contains(section.key) && (section == Section.AGENT || section == Section.GALLERY)) {
                    enabled.add(section.key);
                }
            }
        }
        return enabled;
    }

    /**
     * Writes the sections in list order and the enabled keys in the set's iteration order. Neither
     * is checked against the known sections.
     */
    public static void saveSectionOrder(
            @NonNull Context context,
            @NonNull List<Section> sections,
            @NonNull Set<String> enabledKeys
    ) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        StringBuilder orderBuilder = new StringBuilder();
        for (int i = 0; i < sections.size(); i++) {
            if (i > 0) {
                orderBuilder.append(',');
            }
            orderBuilder.append(sections.get(i).key);
        }

        StringBuilder enabledBuilder = new StringBuilder();
        int index = 0;
        for (String key : enabledKeys) {
            // The post-increment puts a comma before every key except the first, so {a, b} becomes
            // "a,b".
            if (index++ > 0) {
                enabledBuilder.append(',');
            }
            enabledBuilder.append(key);
        }

        // Both values go through one editor, so they are written together. apply commits
        // asynchronously.
        prefs.edit()
                .putString(KEY_SECTION_ORDER, orderBuilder.toString())
                .putString(KEY_SECTION_ENABLED, enabledBuilder.toString())
                .apply();
    }
}
