/*
 * Turns LeanCloud LCObjects into the app's ShareImage and Works models. Each conversion first
 * tries a direct cast, then a re-parse of the object's string form with LCObject.parseLCObject.
 * Only if both fail does it build a new instance by copying known fields. fillWork then normalizes
 * the nested "work" value, whether it arrives as a Works, a plain LCObject or a map, into a Works.
 * Other helpers pick an image URL and map a pay kind to a label.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

public final class ExcerptModelConverter {

    private ExcerptModelConverter() {
    }

    /**
     * Returns null for null input or when the result has no objectId, so callers only ever get
     * images that carry an id.
     */
    static ShareImage toShareImage(LCObject object) {
        if (object == null) return null;

        ShareImage shareImage = null;
        if (object instanceof ShareImage) {
            shareImage = (ShareImage) object;
        } else {
            try {
                LCObject parsed = LCObject.parseLCObject(object.toString());
                if (parsed instanceof ShareImage) {
                    shareImage = (ShareImage) parsed;
                }
            } catch (Exception e) {
                // A failed parse falls through to building the image by hand below.
                shareImage = null;
            }
        }

        if (shareImage == null) {
            shareImage = new ShareImage();
            try {
                // An error reading the id is ignored here; the objectId check at the end then
                // drops the image.
                shareImage.setObjectId(object.getObjectId());
            } catch (Exception ignored) {
            }
            copyFileField(object, shareImage, "image");
            copyFileField(object, shareImage, "cover");
            copyStringField(object, shareImage, "excerpt");
            copyStringField(object, shareImage, "quote");
            // Always written, and 0 when the source has no readable payKind.
            shareImage.put("payKind", getPayKind(object));
        }

        // Runs on every path. When the input was already a ShareImage, this writes the normalized
        // work into the caller's own object.
        fillWork(shareImage, object);
        return TextUtils.isEmpty(shareImage.getObjectId()) ? null : shareImage;
    }

    static List<ShareImage> toShareImages(List<LCObject> objects) {
        List<ShareImage> result = new ArrayList<>();
        if (objects == null) return result;
        for (LCObject object : objects) {
            ShareImage image = toShareImage(object);
            // Null results are skipped, so the list can be shorter than the input; the input order
            // is kept.
            if (image != null && !TextUtils.isEmpty(image.getObjectId())) {
                result.add(image);
            }
        }
        return result;
    }

    static Works toWorks(LCObject object) {
        if (object == null) return null;
        if (object instanceof Works) return (Works) object;

        // Same three steps as toShareImage. On the copy path, only non-empty strings are copied,
        // and workId is copied as an int when present. Any read error for workId is ignored.
        try {
            LCObject parsed = LCObject.parseLCObject(object.toString());
            if (parsed instanceof Works) {
                return (Works) parsed;
            }
        } catch (Exception ignored) {
        }

        Works works = new Works();
        try {
            works.setObjectId(object.getObjectId());
        } catch (Exception ignored) {
        }
        copyStringField(object, works, "title");
        copyStringField(object, works, "titleTr");
        copyStringField(object, works, "authorName");
        copyStringField(object, works, "authorNameTr");
        copyStringField(object, works, "dynasty");
        copyStringField(object, works, "dynastyTr");
        copyStringField(object, works, "content");
        copyStringField(object, works, "contentTr");
        copyStringField(object, works, "excerpt");
        copyStringField(object, works, "firstSentence");
        try {
            if (object.get("workId") != null) {
                works.put("workId", object.getInt("workId"));
            }
        } catch (Exception ignored) {
        }
        return works;
    }

    static void fillWork(ShareImage image, LCObject object) {
        if (image == null) return;
        // The source object's "work" wins; the image's own "work" is used only when the source has
        // none.
        Object workObject = object != null ? object.get("work") : null;
        if (workObject == null) {
            workObject = image.get("work");
        }
        Works works = null;
        if (workObject instanceof Works) {
            // A Works is still passed through toWorks, whose first cast returns it unchanged.
            works = toWorks((Works) workObject);
        } else if (workObject instanceof LCObject) {
            works = toWorks((LCObject) workObject);
        } else if (workObject instanceof java.util.Map) {
            works = mapToWorks((java.util.Map<?, ?>) workObject);
        }
        // If the value is missing, of another type or an empty map, the image's existing "work" is
        // left untouched.
        if (works != null) {
            image.put("work", works);
        }
    }

    /**
     * Tries, in order, an LCFile, then a non-empty string, then a map's "url" entry as a string.
     * If none applies, the target key is not set at all.
     */
    private static void copyFileField(LCObject source, LCObject target, String key) {
        LCFile file = source.getLCFile(key);
        if (file != null) {
            target.put(key, file);
            return;
        }
        Object value = source.get(key);
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            target.put(key, value);
            return;
        }
        if (value instanceof java.util.Map) {
            java.util.Map<?, ?> map = (java.util.Map<?, ?>) value;
            Object url = map.get("url");
            if (url != null && !TextUtils.isEmpty(String.valueOf(url))) {
                target.put(key, String.valueOf(url));
            }
        }
    }

    private static void copyStringField(LCObject source, LCObject target, String key) {
        String value = source.getString(key);
        if (!TextUtils.isEmpty(value)) {
            target.put(key, value);
        }
    }

    /**
     * Order of preference: the ShareImage image and cover getters, then the URL of an "image" or
     * "cover" LCFile, then those keys read as plain strings. It returns "" rather than null when
     * nothing is found.
     */
    public static String getImageUrl(LCObject object) {
        if (object == null) return "";
        if (object instanceof ShareImage) {
            ShareImage image = (ShareImage) object;
            if (!TextUtils.isEmpty(image.getImage())) {
                return image.getImage();
            }
            if (!TextUtils.isEmpty(image.getCover())) {
                return image.getCover();
            }
        }

        LCFile file = object.getLCFile("image");
        if (file != null && !TextUtils.isEmpty(file.getUrl())) {
            return file.getUrl();
        }
        file = object.getLCFile("cover");
        if (file != null && !TextUtils.isEmpty(file.getUrl())) {
            return file.getUrl();
        }
        String image = object.getString("image");
        if (!TextUtils.isEmpty(image)) return image;
        String cover = object.getString("cover");
        return cover != null ? cover : "";
    }

    public static String getPayKindLabel(Context context, int payKind) {
        if (context == null) return "";
        // Pay kinds 1, 2 and 3 each map to their own string resource; any other value, or a null
        // context, gives "".
        if (payKind == 1) {
            return context.getString(2131952175);
        }
        if (payKind == 2) {
            return context.getString(2131952177);
        }
        if (payKind == 3) {
            return context.getString(2131952176);
        }
        return "";
    }

    public static int getPayKind(LCObject object) {
        if (object == null) return 0;
        try {
            // A missing or unreadable value gives 0 instead of throwing.
            return object.getInt("payKind");
        } catch (Exception e) {
            return 0;
        }
    }

    private static void putMapString(LCObject target, java.util.Map<?, ?> map, String key) {
        Object value = map.get(key);
        // String.valueOf turns non-string values such as numbers into strings; a null value, or
        // one that becomes empty, is skipped.
        if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
            target.put(key, String.valueOf(value));
        }
    }

    public static ShareImage asShareImage(LCObject object) {
        return toShareImage(object);
    }

    static Works mapToWorks(java.util.Map<?, ?> map) {
        // Null or empty maps give null, which fillWork treats as "no work". The objectId is copied
        // from the map. workId is kept only when it is a Number, stored as an int, so 12.7 becomes
        // 12.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Works works = new Works();
        putMapString(works, map, "objectId");
        putMapString(works, map, "title");
        putMapString(works, map, "titleTr");
        putMapString(works, map, "authorName");
        putMapString(works, map, "authorNameTr");
        putMapString(works, map, "dynasty");
        putMapString(works, map, "dynastyTr");
        putMapString(works, map, "content");
        putMapString(works, map, "contentTr");
        putMapString(works, map, "excerpt");
        putMapString(works, map, "firstSentence");
        Object workId = map.get("workId");
        if (workId instanceof Number) {
            works.put("workId", ((Number) workId).intValue());
        }
        return works;
    }
}
