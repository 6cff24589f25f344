package com.fenrerex.reader.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses the encoding of a text file: a byte order mark, else UTF-8 when the bytes are valid
 * UTF-8, else GBK (the usual encoding of Chinese text files).
 */
public class EncodingDetector {
    private static final int SAMPLE = 64 * 1024;

    public enum Charset {
        UTF8("UTF-8"), UTF16LE("UTF-16LE"), UTF16BE("UTF-16BE"), GBK("GBK");

        private final String name;

        Charset(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static Charset detectCharset(String path) throws IOException {
        byte[] buf = new byte[SAMPLE];
        int len = 0;
        try (InputStream in = new FileInputStream(path)) {
            int n;
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
                len += n;
            }
        }
        if (len >= 3 && (buf[0] & 0xFF) == 0xEF && (buf[1] & 0xFF) == 0xBB && (buf[2] & 0xFF) == 0xBF) {
            return Charset.UTF8;
        }
        if (len >= 2 && (buf[0] & 0xFF) == 0xFF && (buf[1] & 0xFF) == 0xFE) {
            return Charset.UTF16LE;
        }
        if (len >= 2 && (buf[0] & 0xFF) == 0xFE && (buf[1] & 0xFF) == 0xFF) {
            return Charset.UTF16BE;
        }
        return isUtf8(buf, len) ? Charset.UTF8 : Charset.GBK;
    }

    /** Valid UTF-8 up to {@code len}; a sequence cut off by the end of the sample counts as valid. */
    private static boolean isUtf8(byte[] b, int len) {
        int i = 0;
        while (i < len) {
            int c = b[i] & 0xFF;
            int follow;
            if (c < 0x80) {
                follow = 0;
            } else if (c >= 0xC2 && c <= 0xDF) {
                follow = 1;
            } else if (c >= 0xE0 && c <= 0xEF) {
                follow = 2;
            } else if (c >= 0xF0 && c <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            for (int k = 1; k <= follow; k++) {
                if (i + k >= len) {
                    return true;
                }
                if ((b[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }
}
