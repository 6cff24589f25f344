/*
 * Converts between JSON text and Java objects with Gson, in variants that differ only in how a
 * failure is handled: logging and returning null, printing the stack trace and returning null,
 * returning null silently, or letting the exception escape (the two map parsers). Each variant
 * that calls buildGson gets a fresh serializeNulls instance on every call. That setting only
 * changes output, so their parsing matches a plain Gson.
 */
package com.valdafen.commonlib.okhttp;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class GsonUtil {

    private GsonUtil() {
        // No instantiation.
    }

    /**
     * Unlike the other parsers, this one takes the class first. The log tag is the class's
     * toString, and the whole JSON text is logged on success and on failure.
     */
    public static <T> T fromJson3(Class<T> clazz, String jsonStr) {
        try {
            T t = new Gson().fromJson(jsonStr, clazz);
            Log.d(clazz.toString() + "------Json Msg", jsonStr);
            return t;
        } catch (Exception e) {
            Log.e(clazz.toString() + "------Json Error", jsonStr);
            return null;
        }
    }

    public static <T> T fromJsonPrintStack(String json, Class<T> clazz) {
        Gson gson = buildGson();
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonType(String json, Type clazz) {
        Gson gson = buildGson();
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonSilent(String json, Class<T> clazz) {
        Gson gson = buildGson();
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    private static Gson buildGson() {
        return new GsonBuilder()
                .serializeNulls()
                .create();
    }

    public static Map<String, String> parseStringMap(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,
                new TypeToken<Map<String, String>>() {
                }
                        .getType());
    }

    /**
     * Values typed Object take Gson's defaults, so {"n":1} gives the Double 1.0 and a nested
     * object gives a map.
     */
    public static Map<String, Object> parseObjectMap(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,
                new TypeToken<Map<String, Object>>() {
                }
                        .getType());
    }

    /**
     * Because of serializeNulls, a null field is written as "field":null rather than left out.
     */
    public static <T> String toJson2(T object) {
        Gson gson = buildGson();
        return gson.toJson(object);
    }

}
