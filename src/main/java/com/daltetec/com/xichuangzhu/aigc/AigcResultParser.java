/*
 * Turns loosely shaped task responses into result URLs, a work id and a task status; responses may
 * be plain Maps or LeanCloud LCObjects, possibly wrapped in "data" envelopes. parseResult unwraps
 * the response and converts it to a map. It then fills a ParsedResult by trying alternative key
 * names in a fixed order, with a single-url fallback routed to images, video or cover depending on
 * whether it looks like a video. toUrl is the shared filter: it keeps only http, https, file and
 * content strings and yields "" otherwise, so each URL that parseResult sets is either such a
 * string or empty. getTaskStatus maps numeric codes onto the words that isSuccessStatus and
 * isFailedStatus recognise.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.text.TextUtils;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AigcResultParser {
    private AigcResultParser() {
    }

    /**
     * String fields default to "" so callers can use them without null checks. parseResult never
     * sets previewUrl, sourceUrl or thumbnailUrl.
     */
    static final class ParsedResult {
        final List<String> imageUrls = new ArrayList<>();
        String videoUrl = "";
        String coverUrl = "";
        String workId = "";
        String previewUrl = "";
        String sourceUrl = "";
        String thumbnailUrl = "";

        /**
         * The priority is the first image, then the video, then the cover, which may be "".
         */
        String firstUrl() {
            if (!imageUrls.isEmpty()) {
                return imageUrls.get(0);
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                return videoUrl;
            }
            return coverUrl;
        }

        boolean hasNoUrls() {
            return imageUrls.isEmpty() && TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(coverUrl);
        }

        /**
         * Video works yield at most one url: the cover, or the video when no cover exists. Other
         * works yield all images, falling back to the cover and then the video. For example, with
         * no images, cover "c", video "v" and isVideoWork false, the result is ["c"].
         */
        List<String> pickUrls(boolean isVideoWork) {
            List<String> urls = new ArrayList<>();
            if (isVideoWork) {
                if (!TextUtils.isEmpty(coverUrl)) {
                    urls.add(coverUrl);
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    urls.add(videoUrl);
                }
                return urls;
            }
            urls.addAll(imageUrls);
            if (urls.isEmpty() && !TextUtils.isEmpty(coverUrl)) {
                urls.add(coverUrl);
            }
            if (urls.isEmpty() && !TextUtils.isEmpty(videoUrl)) {
                urls.add(videoUrl);
            }
            return urls;
        }
    }

    /**
     * A Map is returned as the same instance. An LCObject is copied into a new HashMap of its
     * server data, with objectId added when missing. Any other input gives null.
     */
    static Map toMap(Object data) {
        if (data instanceof Map) {
            return (Map) data;
        }
        if (data instanceof LCObject) {
            LCObject obj = (LCObject) data;
            Map result = new HashMap();
            if (obj.getServerData() != null) {
                result.putAll(obj.getServerData());
            }
            if (!result.containsKey("objectId") && !TextUtils.isEmpty(obj.getObjectId())) {
                result.put("objectId", obj.getObjectId());
            }
            return result;
        }
        return null;
    }

    /**
     * Looks in this order: the input itself as a List, then "data" as a List. It then searches the
     * known list keys inside a "data" map, and finally the same keys on the top-level map.
     */
    static List toList(Object data) {
        if (data instanceof List) {
            return (List) data;
        }
        Map map = toMap(data);
        if (map == null) {
            return null;
        }
        Object records = map.get("data");
        if (records instanceof List) {
            return (List) records;
        }
        if (records instanceof Map) {
            List nested = findListValue((Map) records);
            if (nested != null) {
                return nested;
            }
        }
        return findListValue(map);
    }

    /**
     * Maps are resolved recursively through "url" and then "src". Any other value is stringified,
     * and a string is returned only if it starts with one of the four accepted schemes.
     */
    static String toUrl(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof LCFile) {
            String url = ((LCFile) value).getUrl();
            return url == null ? "" : url.trim();
        }
        if (value instanceof Map) {
            Map map = (Map) value;
            String url = toUrl(map.get("url"));
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            return toUrl(map.get("src"));
        }
        String str = String.valueOf(value).trim();
        if (str.startsWith("\"") && str.endsWith("\"") && str.length() > 2) {
            str = str.substring(1, str.length() - 1).trim();
        }
        if (str.startsWith("http://") || str.startsWith("https://")
                || str.startsWith("file://") || str.startsWith("content://")) {
            return str;
        }
        return "";
    }

    static boolean isSuccessStatus(String status) {
        return "done".equalsIgnoreCase(status)
                || "success".equalsIgnoreCase(status)
                || "succeeded".equalsIgnoreCase(status);
    }

    static boolean isFailedStatus(String status) {
        return "failed".equalsIgnoreCase(status) || "error".equalsIgnoreCase(status);
    }

    static boolean isVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        int queryIndex = lower.indexOf('?');
        if (queryIndex > 0) {
            lower = lower.substring(0, queryIndex);
        }
        return lower.endsWith(".mp4")
                || lower.endsWith(".mov")
                || lower.endsWith(".m3u8")
                || lower.endsWith(".webm")
                || lower.contains("/video");
    }

    /**
     * The first of these keys whose value is a List wins, in the order shown.
     */
    private static List findListValue(Map map) {
        String[] keys = new String[]{"list", "records", "items", "results"};
        for (String key : keys) {
            Object value = map.get(key);
            if (value instanceof List) {
                return (List) value;
            }
        }
        return null;
    }

    /**
     * Input that cannot be turned into a map gives an empty result, with every string field "".
     */
    static ParsedResult parseResult(Object data) {
        ParsedResult result = new ParsedResult();
        Object unwrapped = unwrapData(data);
        Map source = toMap(unwrapped);
        if (source == null) {
            return result;
        }
        // Only the first key that yields any url contributes, because collectUrls stops there.
        result.imageUrls.addAll(collectUrls(source, "imageUrls", "image_urls", "images", "resultUrls", "result_urls"));
        result.videoUrl = firstNonEmptyString(source,
                "videoUrl", "video_url");
        result.coverUrl = firstNonEmptyString(source,
                "videoCoverUrl", "videoCover", "coverUrl", "cover", "video_cover_url");

        // Top-level workId or work_id is preferred; otherwise the id comes from a nested "work"
        // map's objectId or id.
        String workId = firstNonBlankValue(source, "workId", "work_id");
        if (TextUtils.isEmpty(workId) && source.get("work") instanceof Map) {
            workId = firstNonBlankValue((Map) source.get("work"), "objectId", "id");
        }
        result.workId = workId;

        String singleUrl = firstNonEmptyString(source,
                "resultUrl", "result_url", "imageUrl", "image_url", "url");
        // A single url only fills the images when no list urls were found, no explicit video
        // url is set and the single url is not itself a video url.
        if (result.imageUrls.isEmpty()
                && !TextUtils.isEmpty(singleUrl)
                && TextUtils.isEmpty(result.videoUrl)
                && !isVideoUrl(singleUrl)) {
            result.imageUrls.addAll(splitUrls(singleUrl));
        }
        if (TextUtils.isEmpty(result.videoUrl) && isVideoUrl(singleUrl)) {
            result.videoUrl = singleUrl;
        }
        if (TextUtils.isEmpty(result.coverUrl)
                && !TextUtils.isEmpty(singleUrl)
                && !isVideoUrl(singleUrl)
                && result.imageUrls.isEmpty()) {
            result.coverUrl = singleUrl;
        }
        return result;
    }

    /**
     * The status comes from the first non-null of status, task_status and taskStatus.
     */
    static String getTaskStatus(Object data) {
        Map source = toMap(unwrapData(data));
        if (source == null) {
            return "";
        }
        Object status = firstNonNull(source.get("status"), source.get("task_status"), source.get("taskStatus"));
        // Numeric codes map 2 to done, 3 to failed, and every other number to running. A Double
        // such as 3.7 becomes 3 via intValue and maps to failed.
        if (status instanceof Number) {
            int code = ((Number) status).intValue();
            if (code == 2) {
                return "done";
            }
            if (code == 1) {
                return "running";
            }
            if (code == 3) {
                return "failed";
            }
            return "running";
        }
        // Text statuses are returned trimmed but with their case unchanged, such as "SUCCESS";
        // isSuccessStatus and isFailedStatus compare ignoring case.
        return status == null ? "" : String.valueOf(status).trim();
    }

    private static Object firstNonNull(Object... values) {
        if (values == null) {
            return null;
        }
        for (Object value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Values of any type are stringified, so the number 123 gives "123". Blank text and the
     * literal "null" are skipped in favour of the next key.
     */
    private static String firstNonBlankValue(Map map, String... keys) {
        if (map == null || keys == null) {
            return "";
        }
        for (String key : keys) {
            Object value = map.get(key);
            if (value == null) {
                continue;
            }
            String text = String.valueOf(value).trim();
            if (!TextUtils.isEmpty(text) && !"null".equals(text)) {
                return text;
            }
        }
        return "";
    }

    /**
     * Each candidate passes through toUrl, so a key holding non-URL text is skipped and the next
     * key is tried.
     */
    private static String firstNonEmptyString(Map map, String... keys) {
        if (map == null || keys == null) {
            return "";
        }
        for (String key : keys) {
            String value = toUrl(map.get(key));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private static List<String> splitUrls(String value) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return urls;
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1);
        }
        if (trimmed.contains("http") && trimmed.contains(",")) {
            String[] parts = trimmed.split(",");
            for (String part : parts) {
                String url = part.replace("\"", "").trim();
                url = toUrl(url);
                if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                    urls.add(url);
                }
            }
        } else {
            String url = toUrl(trimmed);
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    // Unwraps nested "data" envelopes, preferring the innermost one when it carries result urls.
    private static Object unwrapData(Object data) {
        Map map = toMap(data);
        if (map == null) {
            return data;
        }
        Map nested = toMap(map.get("data"));
        if (nested != null) {
            Map inner = toMap(nested.get("data"));
            // Only two levels are examined. {data:{data:{imageUrls:[...]}}} returns the innermost
            // map, while {data:{data:{status:2}}} returns the middle one.
            if (inner != null && (inner.containsKey("imageUrls")
                    || inner.containsKey("image_urls")
                    || inner.containsKey("videoUrl")
                    || inner.containsKey("video_url")
                    || inner.containsKey("image_url")
                    || inner.containsKey("resultUrl"))) {
                return inner;
            }
            return nested;
        }
        return map;
    }

    /**
     * A key whose value yields no urls does not stop the search; once any url is found, the later
     * keys are ignored.
     */
    private static List<String> collectUrls(Map map, String... keys) {
        List<String> urls = new ArrayList<>();
        if (map == null || keys == null) {
            return urls;
        }
        for (String key : keys) {
            Object value = map.get(key);
            if (value == null) {
                continue;
            }
            urls.addAll(toUrlList(value));
            if (!urls.isEmpty()) {
                break;
            }
        }
        return urls;
    }

    /**
     * List items each pass through toUrl and duplicates are dropped. A single value goes through
     * toUrl and then splitUrls, so a comma-joined string can still yield several urls.
     */
    private static List<String> toUrlList(Object value) {
        List<String> urls = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List) value) {
                String url = toUrl(item);
                if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                    urls.add(url);
                }
            }
            return urls;
        }
        return splitUrls(toUrl(value));
    }
}
