/*
 * Wraps the LeanCloud Book record and turns its loosely typed fields into values the app can use.
 * Text getters return the "Tr" variant of a field when the application text mode is "2" and that
 * variant is non-empty. File getters return a download URL, or an empty string when the file is
 * absent. The cover and the bookCollectionForBuying pointer may arrive as an LCFile or LCObject, a
 * Map or a plain string, so coverUrlOf, normalizeCoverUrl and collectionFromRaw accept each of
 * these shapes. toIntentString packs a scalar-only copy into a string, writing the cover as
 * coverUrl and the collection as its id, which are the forms getCover and getCollection read back.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.util.List;

@LCClassName("Book")
public class Book extends LCObject {

    /**
     * Turns whatever is stored for the collection pointer into a BookCollection without fetching
     * it. A BookCollection is returned as is; any other LCObject, a Map holding "objectId" or else
     * "id", or a non-empty string gives a pointer built from that id. For example {"id": "abc"}
     * yields a pointer with objectId "abc". Any other value, a missing id, or an exception gives
     * null.
     */
    private static BookCollection collectionFromRaw(Object raw) {
        try {
            if (raw instanceof BookCollection) {
                return (BookCollection) raw;
            }
            if (raw instanceof LCObject) {
                String id = ((LCObject) raw).getObjectId();
                if (!TextUtils.isEmpty(id)) {
                    return LCObject.createWithoutData(BookCollection.class, id);
                }
            }
            if (raw instanceof java.util.Map) {
                Object id = ((java.util.Map) raw).get("objectId");
                if (id == null) {
                    id = ((java.util.Map) raw).get("id");
                }
                // String.valueOf turns a stored JSON null into the text "null", which is rejected
                // here like an empty id.
                if (id != null && !TextUtils.isEmpty(String.valueOf(id)) && !"null".equals(String.valueOf(id))) {
                    return LCObject.createWithoutData(BookCollection.class, String.valueOf(id));
                }
            }
            if (raw instanceof String && !TextUtils.isEmpty((String) raw)) {
                return LCObject.createWithoutData(BookCollection.class, (String) raw);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Puts one field into the intent copy only when it is a non-null scalar. The catalog, tag and
     * file keys are skipped by name, and LCFile, List, Map and LCObject values are skipped by
     * type, so the copy holds only plain values. A failing put is ignored.
     */
    private static void copyIntentField(Book target, String key, Object value) {
        if (target == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        if ("catalog".equals(key)
                || "bookTags".equals(key)
                || "zipFile".equals(key)
                || "previewZipFile".equals(key)
                || "epubFile".equals(key)
                || "cover".equals(key)) {
            return;
        }
        if (value instanceof LCFile
                || value instanceof java.util.List
                || value instanceof java.util.Map) {
            return;
        }
        if (value instanceof LCObject) {
            return;
        }
        try {
            target.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Extracts a cover URL from an LCFile, a string, or a Map or LCObject with a "url" entry,
     * passing each result through normalizeCoverUrl. Any other type gives an empty string.
     */
    private static String coverUrlOf(Object raw) {
        if (raw instanceof LCFile) {
            return normalizeCoverUrl(((LCFile) raw).getUrl());
        }
        if (raw instanceof String) {
            return normalizeCoverUrl((String) raw);
        }
        if (raw instanceof java.util.Map) {
            Object url = ((java.util.Map) raw).get("url");
            return url == null ? "" : normalizeCoverUrl(String.valueOf(url));
        }
        if (raw instanceof LCObject) {
            return normalizeCoverUrl(((LCObject) raw).getString("url"));
        }
        return "";
    }

    /**
     * Reads the hide flag from any stored type. A Boolean is used as is and a number by its int
     * value, so 2.5 is true while 0.5 truncates to 0 and is false. A string counts only when it
     * trims to "1" or to "true" in any case. Null and other types are false.
     */
    public static boolean hiddenFlag(Object raw) {
        if (raw instanceof Boolean) {
            return ((Boolean) raw).booleanValue();
        }
        if (raw instanceof Number) {
            return ((Number) raw).intValue() != 0;
        }
        if (raw instanceof String) {
            String value = ((String) raw).trim();
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }
        return false;
    }

    private static String normalizeCoverUrl(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            trimmed = "https:" + trimmed;
        }
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        return "";
    }

    public int getArticlesCount() {
        return getInt("articlesCount");
    }

    public String getAuthor() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("authorTr"))){
            return getString("authorTr");
        }
        return getString("author");
    }

    /**
     * Returns an empty string when the file field is absent; getBookUrl and getEpubUrl follow the
     * same rule.
     */
    public String getBookPreviewUrl() {
        if (getLCFile("previewZipFile") == null) {
            return "";
        }
        return getLCFile("previewZipFile").getUrl();
    }

    public String getBookUrl() {
        if (getLCFile("zipFile") == null) {
            return "";
        }
        return getLCFile("zipFile").getUrl();
    }

    public List getCatalog() { return getList("catalog"); }

    /**
     * Tries the typed pointer read first. If that throws or gives an object without an id, the raw
     * field is converted by collectionFromRaw, which also accepts the plain id string that
     * toIntentString writes.
     */
    public BookCollection getCollection() {
        try {
            BookCollection fetched = getLCObject("bookCollectionForBuying");
            if (fetched != null && !TextUtils.isEmpty(fetched.getObjectId())) {
                return fetched;
            }
        } catch (Exception e) {
        }
        return collectionFromRaw(get("bookCollectionForBuying"));
    }

    /**
     * Looks for the cover in three places in order: the URL of an LCFile, then a URL taken from
     * any other stored shape via coverUrlOf, then the trimmed coverUrl field, which is where
     * toIntentString puts it. If every step is empty, the result is an empty string. The LCFile
     * URL in the first step is returned without normalizing.
     */
    public String getCover() {
        LCFile coverFile = getLCFile("cover");
        if (coverFile != null && !TextUtils.isEmpty(coverFile.getUrl())) {
            return coverFile.getUrl();
        }
        String value = coverUrlOf(get("cover"));
        if (!TextUtils.isEmpty(value)) return value;
        String fallback = getString("coverUrl");
        return fallback == null ? "" : fallback.trim();
    }

    public String getDesc() {
        return getString("desc");
    }

    public String getEpubUrl() {
        if (getLCFile("epubFile") == null) {
            return "";
        }
        return getLCFile("epubFile").getUrl();
    }

    public String getPressName() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("pressNameTr"))){
            return getString("pressNameTr");
        }
        return getString("pressName");
    }

    public double getPrice() {
        return getDouble("price");
    }

    public String getProductId() {
        return getString("productIdentifier");
    }

    public String getPublishNote() {
        return getString("publishNote");
    }

    public String getTitle() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("titleTr"))){
            return getString("titleTr");
        }
        return getString("title");
    }

    public int getTrialChap() {
        // A zero, negative or missing trialChap falls back to 3 trial chapters; a stored 5 stays
        // 5.
        int trialChap = getInt("trialChap");
        return trialChap > 0 ? trialChap : 3;
    }

    public int getVersion() {
        return getInt("fileVersion");
    }

    public boolean isHidden() {
        return hiddenFlag(get("hide"));
    }

    public boolean isSupportPremiumMemberReceive() {
        return getBoolean("supportPremiumMemberReceive");
    }

    /**
     * Builds a fresh Book holding the objectId and a scalar-only copy of the server data, then
     * copies the key display and purchase fields once more through get(). The resolved cover goes
     * in as coverUrl and the collection as its objectId string, because copyIntentField would drop
     * the "cover" key and any LCObject value.
     */
    public String toIntentString() {
        try {
            Book book = new Book();
            if (!TextUtils.isEmpty(getObjectId())) {
                book.setObjectId(getObjectId());
            }
            java.util.Map<String, Object> data = getServerData();
            if (data != null) {
                for (java.util.Map.Entry<String, Object> entry : data.entrySet()) {
                    copyIntentField(book, entry.getKey(), entry.getValue());
                }
            }
            copyIntentField(book, "title", get("title"));
            copyIntentField(book, "titleTr", get("titleTr"));
            copyIntentField(book, "pressName", get("pressName"));
            copyIntentField(book, "pressNameTr", get("pressNameTr"));
            copyIntentField(book, "price", get("price"));
            copyIntentField(book, "trialChap", get("trialChap"));
            copyIntentField(book, "productIdentifier", get("productIdentifier"));
            String cover = getCover();
            if (!TextUtils.isEmpty(cover)) {
                copyIntentField(book, "coverUrl", cover);
            }
            BookCollection collection = getCollection();
            if (collection != null && !TextUtils.isEmpty(collection.getObjectId())) {
                copyIntentField(book, "bookCollectionForBuying", collection.getObjectId());
            }
            return book.toString();
        } catch (Exception e) {
            String id = getObjectId();
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            return "{\"className\":\"Book\",\"objectId\":\"" + id + "\"}";
        }
    }

    /**
     * A null book gives null instead of throwing.
     */
    public static String toIntentString(Book book) {
        return book == null ? null : book.toIntentString();
    }
}
