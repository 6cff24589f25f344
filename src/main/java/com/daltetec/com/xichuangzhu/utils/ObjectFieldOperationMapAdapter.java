/*
 * Gson TypeAdapter that turns a JSON object into a ConcurrentHashMap from field name to
 * ObjectFieldOperation, and turns such a map back into a JSON object. Each value is converted by a
 * separate plain Gson, and a null map is written as JSON null.
 */
package com.daltetec.com.xichuangzhu.utils;

import cn.leancloud.ops.ObjectFieldOperation;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ObjectFieldOperationMapAdapter extends TypeAdapter<ConcurrentMap<String, ObjectFieldOperation>> {
    /**
     * A plain Gson without this adapter registered, so each value uses Gson's default reflective
     * conversion.
     */
    private final static Gson gson = new Gson();

    @Override
    public ConcurrentMap<String, ObjectFieldOperation> read(JsonReader reader) throws IOException {
        // ConcurrentHashMap rejects null. A JSON null value, which fromJson returns as null, makes
        // put throw NullPointerException. Top-level input that is not an object fails at
        // beginObject.
        ConcurrentMap<String, ObjectFieldOperation> map = new ConcurrentHashMap<>();

        reader.beginObject();
        //遍历所有属性
        while (reader.hasNext()) {
            //key
            String name = reader.nextName();
            //自定义的json解析工具来解析自定义的类
            ObjectFieldOperation value = gson.fromJson(reader, ObjectFieldOperation.class);

            // If a name appears twice, the later value replaces the earlier one.
            map.put(name, value);
        }
        reader.endObject();
        return map;
    }

    @Override
    public void write(JsonWriter writer, ConcurrentMap<String, ObjectFieldOperation> map) throws IOException {
        if (map != null) {
            writer.beginObject();

            for (Map.Entry<String, ObjectFieldOperation> entry : map.entrySet()) {
                //key
                writer.name(entry.getKey());
                // The value is serialized to a string and then written raw by jsonValue, so it is
                // emitted as JSON rather than as a quoted string.
                String value = gson.toJsonTree(entry.getValue()).toString();

                writer.jsonValue(value);
            }
            writer.endObject();
        } else {
            writer.nullValue();
        }
    }
}
