/*
 * Builds one shared Gson instance once, in the static initializer. It registers a custom adapter
 * for ConcurrentMap<String, ObjectFieldOperation> and writes null fields. parseJson, toJson and
 * getGson all use that single instance.
 */
package com.daltetec.com.xichuangzhu.utils;

import cn.leancloud.ops.ObjectFieldOperation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentMap;

public class GsonHelper {

    private static Gson gson;

    static {

        // The TypeToken captures the full generic map type. The adapter applies only to fields
        // declared with exactly that type.
        Type type = new TypeToken<ConcurrentMap<String, ObjectFieldOperation>>() {
        }.getType();

        gson = new GsonBuilder()
                .registerTypeAdapter(type, new ObjectFieldOperationMapAdapter())
                .serializeNulls().create();

    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

}
