/*
 * Builds the AIGC label JSON and stamps it onto generated images. buildDescriptionJson derives an
 * ID from the current user's object ID (or a fixed fallback), the current time and a random UUID,
 * then hashes it with MD5. addDescription puts that JSON into MediaStore ContentValues, and
 * writeMetadata writes it into a JPEG file's EXIF comment and description. For export, loadBitmap
 * or downloadBitmap supply the bitmap. encodeJpegWithMetadata then watermarks it through
 * WatermarkRenderer, compresses it to a temp file, stamps EXIF and returns the bytes, which
 * saveWatermarkedFile keeps in the cache.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.leancloud.LCUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * AIGC 标识与图片 EXIF 元数据。
 */
public final class AigcMetadata {

    public static final String IMAGE_CHECK_CODE = "postImageCheckByVLEL";
    public static final String POSTAGE_CHECK_CODE = "postageCheckByVPLEL";
    public static final String PRODUCER_ID = "CONTENT-PRODUCER-ID";

    /**
     * Computed once at class initialisation, so it keeps the user and ID of that moment; the
     * methods below build fresh JSON on every call, so their IDs differ from this one.
     */
    public static final String DESCRIPTION = buildDescriptionJson();
    public static final String DESCRIPTION_DEFAULT = DESCRIPTION;

    private AigcMetadata() {
    }

    public static void addDescription(ContentValues values) {
        if (values == null) {
            return;
        }
        values.put(MediaStore.Images.Media.DESCRIPTION, buildDescriptionJson());
    }

    /**
     * Example: user abc gives raw text abc-millis-uuid, a 32-character hex digest, and ProduceID
     * and PropagateID both equal to abc/digest; the two reserved codes pair the user ID with the
     * two check-code constants.
     */
    public static String buildDescriptionJson() {
        String userId = currentUserId();
        String raw = userId + "-" + System.currentTimeMillis() + "-" + UUID.randomUUID().toString();
        String digest = md5Hex(raw);
        String propagateId = userId + "/" + digest;
        return "{\"AIGC\":{\"Label\":\"1\",\"ContentProducer\":\"" + PRODUCER_ID + "\","
                + "\"ProduceID\":\"" + propagateId + "\",\"ReservedCode1\":\"" + userId + "/" + IMAGE_CHECK_CODE + "\","
                + "\"ContentPropagator\":\"" + PRODUCER_ID + "\",\"PropagateID\":\"" + propagateId + "\","
                + "\"ReservedCode2\":\"" + userId + "/" + POSTAGE_CHECK_CODE + "\"}}";
    }

    /**
     * Falls back to the fixed ID when no user is logged in or the object ID is empty, so the JSON
     * always has a non-empty user part.
     */
    private static String currentUserId() {
        LCUser user = LCUser.getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getObjectId())) {
            return user.getObjectId();
        }
        return "xcz";
    }

    private static String md5Hex(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((input == null ? "" : input).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                // With a byte argument, %02x formats the unsigned value as two lowercase hex
                // digits, giving 32 characters for the 16-byte MD5 digest.
                builder.append(String.format(Locale.US, "%02x", value));
            }
            return builder.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, a dashless random UUID is returned; it is also 32
            // hex characters but cannot be reproduced from the input.
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static boolean isAigcLabelText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Compares the trimmed text with one fixed label string, so surrounding whitespace is
        // ignored but the rest must match exactly.
        return "\u5185\u5bb9\u7531AI\u751f\u6210".equals(text.trim());
    }

    public static Bitmap applyWatermark(Context context, Bitmap source) {
        if (source == null) {
            return null;
        }
        return WatermarkRenderer.addWatermark(context, source);
    }

    public static byte[] encodeJpegWithMetadata(Context context, Bitmap source, int quality) throws Exception {
        Bitmap watermarked = applyWatermark(context, source);
        if (watermarked == null) {
            return null;
        }
        // ExifInterface edits a file by path, so the JPEG passes through a temp file in the cache
        // directory.
        File temp = File.createTempFile("aigc_meta_", ".jpg", context.getCacheDir());
        try {
            try (FileOutputStream fos = new FileOutputStream(temp)) {
                watermarked.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            }
            writeMetadata(temp.getAbsolutePath());
            return readFileBytes(temp);
        } finally {
            // Only a new bitmap from the renderer is recycled, leaving the caller's source usable;
            // the temp file is deleted even when compress or reading fails.
            if (watermarked != source) {
                watermarked.recycle();
            }
            temp.delete();
        }
    }

    private static byte[] readFileBytes(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    public static void writeMetadata(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Any failure reading or saving EXIF is swallowed, so the file can stay unlabelled with no
        // signal to the caller.
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String desc = buildDescriptionJson();
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, desc);
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, desc);
            exif.saveAttributes();
        } catch (Exception ignored) {
        }
    }

    public static Bitmap decodeBitmap(java.io.InputStream inputStream) throws Exception {
        return BitmapFactory.decodeStream(inputStream);
    }

    public static Bitmap downloadBitmap(String imageUrl) throws Exception {
        // A null URL throws here from trim; the connect timeout is 15 s and the read timeout 30 s,
        // and decodeStream returns null for data it cannot decode.
        HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl.trim()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("GET");
        conn.connect();
        try (java.io.InputStream in = conn.getInputStream()) {
            return decodeBitmap(in);
        }
    }

    /** 本地路径或 http(s) 地址的图片。 */
    public static Bitmap loadBitmap(String pathOrUrl) throws Exception {
        // The scheme check is case-sensitive, so anything else, including an upper-case scheme, is
        // treated as a local file path.
        if (pathOrUrl != null && (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://"))) {
            return downloadBitmap(pathOrUrl);
        }
        return BitmapFactory.decodeFile(pathOrUrl);
    }

    public static File saveWatermarkedFile(Context context, Bitmap source) throws Exception {
        // Quality 90 on the 0 to 100 JPEG scale; a null source makes the bytes null and this
        // method throws.
        byte[] jpegBytes = encodeJpegWithMetadata(context, source, 90);
        if (jpegBytes == null || jpegBytes.length == 0) {
            throw new IllegalStateException("empty jpeg");
        }
        File cacheDir = new File(context.getCacheDir(), "aigc_wm");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IllegalStateException("cache dir");
        }
        // createTempFile gives each call a unique name, and the file is not deleted here, so the
        // caller owns it.
        File file = File.createTempFile("aigc_wm_", ".jpg", cacheDir);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(jpegBytes);
        }
        return file;
    }
}
