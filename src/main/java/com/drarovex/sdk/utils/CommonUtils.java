package com.drarovex.sdk.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Signature digest and request date of the dictionary SDK.
 */
public class CommonUtils {

    /** MD5 of the signing certificate, as lower-case hex (x-jd-apk-md5); "" if it cannot be computed. */
    public static String getSignValidString(byte[] signature) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The current time in UTC, in the given pattern (e.g. yyyyMMdd'T'HHmmss'Z'). */
    public static String getDateToUTCString(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
