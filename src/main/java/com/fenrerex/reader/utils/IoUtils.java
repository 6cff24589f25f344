package com.fenrerex.reader.utils;

import java.io.Closeable;

public class IoUtils {

    /** Closes {@code closeable}, ignoring null and errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
