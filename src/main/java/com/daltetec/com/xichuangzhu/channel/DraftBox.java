/*
 * Keeps a newest-first list of at most 30 post drafts as one JSON array string in app preferences
 * under a single key. Each change reads the whole array with loadDrafts, edits the list in memory
 * and writes it all back through writeDrafts, and drafts are matched by id. saveDraftFromPrefs
 * moves the title and text held in two separate preference entries into this list and then clears
 * those entries. parseDraft and toJson are the two ends of one field mapping and must be kept in
 * step when a field is added.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DraftBox {

    private static final String DRAFT_BOX_KEY = "POST_DRAFT_BOX";
    /**
     * Upper bound on stored drafts. saveDraft trims the entries at the end of the list, the
     * oldest, once this is exceeded.
     */
    private static final int MAX_DRAFTS = 30;

    /**
     * Plain mutable record of one draft. id is required for it to be stored or loaded, and the
     * list fields start empty rather than null.
     */
    public static class Draft {
        public String id;
        public long updatedAt;

        public String title;
        public String text;
        public String channelId;
        public String declaration;
        public boolean hideTippings;

        public int imageWidth;
        public int imageHeight;

        public String workJson;
        public String tagJson;

        public String albumId;
        public String albumName;
        public String activityId;
        public String activityName;

        public String videoUrl;
        public String videoId;
        public String videoCoverId;

        public List<String> imagePaths = new ArrayList<>();
        public List<String> tagIds = new ArrayList<>();
        public List<String> aigcImageUrls = new ArrayList<>();
    }

    private DraftBox() {
    }

    /**
     * Returns an empty list when nothing is stored. Entries without an id are skipped. A parse
     * error partway through keeps the drafts read so far and drops the rest, so a damaged store
     * never throws to the caller.
     */
    public static List<Draft> loadDrafts(Context context) {
        List<Draft> drafts = new ArrayList<>();
        String raw = AppPrefs.getString3(context, DRAFT_BOX_KEY);
        if (TextUtils.isEmpty(raw)) {
            return drafts;
        }

        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                Draft draft = parseDraft(array.optJSONObject(i));
                if (draft != null) {
                    drafts.add(draft);
                }
            }
        } catch (Exception ignored) {
        }
        return drafts;
    }

    public static void saveDraft(Context context, Draft draft) {
        if (context == null || draft == null || TextUtils.isEmpty(draft.id)) {
            return;
        }

        List<Draft> drafts = loadDrafts(context);
        // Walks backwards so that removing by index does not shift entries still to be checked;
        // every entry with the same id is dropped, not just the first.
        for (int i = drafts.size() - 1; i >= 0; i--) {
            if (draft.id.equals(drafts.get(i).id)) {
                drafts.remove(i);
            }
        }
        // The saved draft goes to the front, so an edited draft becomes the newest. With 30 stored
        // and a new id the list grows to 31, and the last entry is removed, leaving 30.
        drafts.add(0, draft);
        while (drafts.size() > MAX_DRAFTS) {
            drafts.remove(drafts.size() - 1);
        }
        writeDrafts(context, drafts);
    }

    /**
     * Writes back only when at least one entry matched, so removing an unknown id leaves the
     * stored string untouched.
     */
    public static void removeDraft(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        List<Draft> drafts = loadDrafts(context);
        boolean changed = false;
        for (int i = drafts.size() - 1; i >= 0; i--) {
            if (id.equals(drafts.get(i).id)) {
                drafts.remove(i);
                changed = true;
            }
        }
        if (changed) {
            writeDrafts(context, drafts);
        }
    }

    public static void saveDraftFromPrefs(Context context) {
        if (context == null) {
            return;
        }
        String title = AppPrefs.getString3(context, AppPrefs.postTitleDraft);
        String text = AppPrefs.getString3(context, AppPrefs.postCreateDraft);
        // Nothing to store when both title and text are empty.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            return;
        }

        List<Draft> drafts = loadDrafts(context);
        Draft duplicate = null;
        for (Draft draft : drafts) {
            // A draft counts as a duplicate when title and text both match, with null treated as
            // empty; the first match ends the search.
            if (equalsNullSafe(title, draft.title) && equalsNullSafe(text, draft.text)) {
                duplicate = draft;
                break;
            }
        }

        // On a duplicate the two preference entries are still cleared, but no new draft is stored.
        if (duplicate != null) {
            AppPrefs.putString(context, AppPrefs.postTitleDraft, "");
            AppPrefs.putString(context, AppPrefs.postCreateDraft, "");
            return;
        }

        Draft draft = new Draft();
        // Only title and text are copied; every other field keeps its default of null strings,
        // zero sizes and empty lists.
        draft.id = UUID.randomUUID().toString();
        draft.updatedAt = System.currentTimeMillis();
        draft.title = title == null ? "" : title;
        draft.text = text == null ? "" : text;
        saveDraft(context, draft);
        // The entries are cleared only after saveDraft has added the draft to the list.
        AppPrefs.putString(context, AppPrefs.postTitleDraft, "");
        AppPrefs.putString(context, AppPrefs.postCreateDraft, "");
    }

    /**
     * Null and empty count as equal, so a null title matches an empty stored title.
     */
    private static boolean equalsNullSafe(String a, String b) {
        String left = a == null ? "" : a;
        String right = b == null ? "" : b;
        return left.equals(right);
    }

    /**
     * Drafts for which toJson returns null are left out of the written array rather than stopping
     * the whole save.
     */
    private static void writeDrafts(Context context, List<Draft> drafts) {
        JSONArray array = new JSONArray();
        for (Draft draft : drafts) {
            JSONObject object = toJson(draft);
            if (object != null) {
                array.put(object);
            }
        }
        AppPrefs.putString(context, DRAFT_BOX_KEY, array.toString());
    }

    /**
     * Missing string keys come back from optString as empty strings, missing numbers as 0 and
     * missing booleans as false, so entries stored without some fields still load.
     */
    private static Draft parseDraft(JSONObject object) {
        if (object == null) {
            return null;
        }
        String id = object.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        Draft draft = new Draft();
        draft.id = id;
        draft.updatedAt = object.optLong("updatedAt");
        draft.title = object.optString("title");
        draft.text = object.optString("text");
        draft.channelId = object.optString("channelId");
        // The declaration field is stored under the key shengming, the same key toJson writes.
        draft.declaration = object.optString("shengming");
        draft.hideTippings = object.optBoolean("hideTippings");
        draft.imageWidth = object.optInt("imageWidth");
        draft.imageHeight = object.optInt("imageHeight");
        draft.workJson = object.optString("workJson");
        draft.tagJson = object.optString("tagJson");
        draft.albumId = object.optString("albumId");
        draft.albumName = object.optString("albumName");
        draft.activityId = object.optString("activityId");
        draft.activityName = object.optString("activityName");
        draft.videoUrl = object.optString("videoUrl");
        draft.videoId = object.optString("videoId");
        draft.videoCoverId = object.optString("videoCoverId");
        draft.imagePaths = parseStringList(object.optJSONArray("imagePaths"));
        draft.tagIds = parseStringList(object.optJSONArray("tagIds"));
        draft.aigcImageUrls = parseStringList(object.optJSONArray("aigcImageUrls"));
        return draft;
    }

    /**
     * Null strings are written as empty strings so every stored entry has every key. Any exception
     * yields null, and writeDrafts skips that draft.
     */
    private static JSONObject toJson(Draft draft) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", draft.id);
            object.put("updatedAt", draft.updatedAt);
            object.put("title", draft.title == null ? "" : draft.title);
            object.put("text", draft.text == null ? "" : draft.text);
            object.put("channelId", draft.channelId == null ? "" : draft.channelId);
            object.put("shengming", draft.declaration == null ? "" : draft.declaration);
            object.put("hideTippings", draft.hideTippings);
            object.put("imageWidth", draft.imageWidth);
            object.put("imageHeight", draft.imageHeight);
            object.put("workJson", draft.workJson == null ? "" : draft.workJson);
            object.put("tagJson", draft.tagJson == null ? "" : draft.tagJson);
            object.put("albumId", draft.albumId == null ? "" : draft.albumId);
            object.put("albumName", draft.albumName == null ? "" : draft.albumName);
            object.put("activityId", draft.activityId == null ? "" : draft.activityId);
            object.put("activityName", draft.activityName == null ? "" : draft.activityName);
            object.put("videoUrl", draft.videoUrl == null ? "" : draft.videoUrl);
            object.put("videoId", draft.videoId == null ? "" : draft.videoId);
            object.put("videoCoverId", draft.videoCoverId == null ? "" : draft.videoCoverId);
            object.put("imagePaths", toJsonArray(draft.imagePaths));
            object.put("tagIds", toJsonArray(draft.tagIds));
            object.put("aigcImageUrls", toJsonArray(draft.aigcImageUrls));
            return object;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Empty items are dropped, and a missing array gives an empty list rather than null.
     */
    private static List<String> parseStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i);
            if (!TextUtils.isEmpty(value)) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * A null list is written as an empty array, and empty strings are dropped, matching what
     * parseStringList keeps.
     */
    private static JSONArray toJsonArray(List<String> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    array.put(value);
                }
            }
        }
        return array;
    }
}
