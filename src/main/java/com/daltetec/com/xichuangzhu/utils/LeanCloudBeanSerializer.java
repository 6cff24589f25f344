/*
 * Converts objects to and from JSON with Gson while carrying a map named operations, whose values
 * are ObjectFieldOperation. On read, the operations member is taken out of the parsed tree and the
 * rest is bound to the target class. The map is then parsed on its own through the registered map
 * adapter and set by reflection on the nearest ConcurrentMap field named operations in the class
 * hierarchy. On write, the object is serialised normally, parsed back into a tree, and its
 * operations map is added again entry by entry. The shared Gson instance has a creator that builds
 * SetOperation by reflection whenever the declared type ObjectFieldOperation must be instantiated.
 */
package com.daltetec.com.xichuangzhu.utils;

import cn.leancloud.ops.ObjectFieldOperation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * LeanCloud Bean 序列化工具类
 * 处理 Gson 对 ObjectFieldOperation 的反序列化
 */
public class LeanCloudBeanSerializer {
    
    /**
     * Built once at class load. It is used by both public conversions and by the map adapter's
     * read, so that read gets the SetOperation creator.
     */
    private static final Gson GSON = createGson();
    
    /**
     * 创建配置好的 Gson 实例
     */
    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();

        // 为 ObjectFieldOperation 注册 InstanceCreator
        // 使用反射创建 SetOperation 实例
        builder.registerTypeAdapter(ObjectFieldOperation.class, new InstanceCreator<ObjectFieldOperation>() {
            @Override
            public ObjectFieldOperation createInstance(java.lang.reflect.Type type) {
                try {
                    // The class is looked up by name and built with its no-argument constructor.
                    // Any exception is swallowed and null is returned in place of an instance.
                    Class<?> setOperationClass = Class.forName("cn.leancloud.ops.SetOperation");
                    return (ObjectFieldOperation) setOperationClass.newInstance();
                } catch (Exception e) {
                    return null;
                }
            }
        });

        // 为 operations 字段（ConcurrentMap<String, ObjectFieldOperation>）注册自定义的 TypeAdapter
        // 使用 new TypeToken<...>() {}.getType() 捕获完整的泛型类型信息
        Type operationsMapType = new TypeToken<ConcurrentMap<String, ObjectFieldOperation>>() {}.getType();
        // Gson applies this adapter only where the target type is exactly ConcurrentMap<String,
        // ObjectFieldOperation>. The fromJson call below passes that same type.
        builder.registerTypeAdapter(operationsMapType, new OperationsMapAdapter());

        return builder.create();
    }

    /**
     * 从 JSON 字符串反序列化对象，包括 operations 字段
     *
     * @param json JSON 字符串
     * @param clazz 目标类
     * @param <T> 类型参数
     * @return 反序列化后的对象
     */
    public static <T> T fromJsonWithOperations(String json, Class<T> clazz) throws Exception {
        // 先将 JSON 转换为 JsonObject，以便提取 operations 字段
        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();

        // 提取 operations 字段（如果存在）
        JsonElement operationsElement = jsonObject.remove("operations");

        // 从去掉 operations 的 JsonObject 反序列化为对象
        Gson gson = GSON;
        // The operations member was removed above, so this binding never reads it from JSON. The
        // map is parsed and set separately below.
        T obj = gson.fromJson(jsonObject, clazz);

        // 如果有 operations 字段，单独处理
        if (operationsElement != null && !operationsElement.isJsonNull()) {
            // 定义 operations 字段的类型：ConcurrentMap<String, ObjectFieldOperation>
            Type operationsMapType = new TypeToken<ConcurrentMap<String, ObjectFieldOperation>>(){}.getType();
            // 反序列化 operations 字段，使用已注册的 TypeAdapter
            ConcurrentMap<String, ObjectFieldOperation> operations = gson.fromJson(operationsElement, operationsMapType);

            // 通过反射设置 operations 字段
            Field operationsField = findOperationsField(clazz);
            // If no matching field exists or the map parses to null, the object comes back without
            // operations and no exception is raised.
            if (operationsField != null && operations != null) {
                operationsField.setAccessible(true);
                // Reflection failures, such as an access error, propagate through the throws
                // Exception clause.
                operationsField.set(obj, operations);
            }
        }

        return obj;
    }
    
    /**
     * 打印 operations 中 ObjectFieldOperation 的实现类
     *
     * @param obj 包含 operations 字段的对象
     */
    public static void printOperationsImplClass(Object obj) throws Exception {
        // obj must be non-null, because its runtime class is read before anything else.
        Field operationsField = findOperationsField(obj.getClass());
        if (operationsField != null) {
            operationsField.setAccessible(true);
            ConcurrentMap<String, ObjectFieldOperation> operations =
                (ConcurrentMap<String, ObjectFieldOperation>) operationsField.get(obj);

            if (operations != null && !operations.isEmpty()) {
                // 获取第一个 operation 的实现类
                ObjectFieldOperation firstOperation = operations.values().iterator().next();
                Class<?> implClass = firstOperation.getClass();
                System.out.println("ObjectFieldOperation 实现类: " + implClass.getName());
            } else {
                System.out.println("operations 字段为空，无法获取实现类。请先确保 operations 中有数据。");
            }
        } else {
            System.out.println("未找到 operations 字段");
        }
    }

    /**
     * 查找 operations 字段（在类及其父类中查找）
     */
    private static Field findOperationsField(Class<?> clazz) {
        Class<?> currentClass = clazz;
        // The search walks from the given class up to, but not including, Object. A field named
        // operations whose type is not a ConcurrentMap is skipped and the search moves on to the
        // superclass.
        while (currentClass != null && currentClass != Object.class) {
            try {
                Field field = currentClass.getDeclaredField("operations");
                if (field != null && ConcurrentMap.class.isAssignableFrom(field.getType())) {
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // 继续向上查找
            }
            currentClass = currentClass.getSuperclass();
        }
        return null;
    }
    
    /**
     * 序列化对象为 JSON，包括 operations 字段
     * 
     * @param obj 待序列化的对象
     * @return JSON 字符串
     */
    public static String toJsonWithOperations(Object obj) throws Exception {
        // 使用 Gson 序列化
        String json = GSON.toJson(obj);
        // The text is parsed back into a tree so the operations member can be added or replaced
        // before the final serialisation.
        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
        
        // 通过反射获取 operations 字段并序列化
        Field operationsField = findOperationsField(obj.getClass());
        if (operationsField != null) {
            operationsField.setAccessible(true);
            ConcurrentMap<String, ObjectFieldOperation> operations = 
                (ConcurrentMap<String, ObjectFieldOperation>) operationsField.get(obj);
            
            // A null or empty map leaves the tree exactly as Gson produced it. For a non-empty
            // map, JsonObject.add replaces any operations member already present.
            if (operations != null && !operations.isEmpty()) {
                JsonObject operationsJson = new JsonObject();
                for (java.util.Map.Entry<String, ObjectFieldOperation> entry : operations.entrySet()) {
                    // toJsonTree(Object) uses the value's runtime class, so the fields of the
                    // concrete operation subclass are written, not only those of the declared
                    // type.
                    JsonElement operationElement = GSON.toJsonTree(entry.getValue());
                    operationsJson.add(entry.getKey(), operationElement);
                }
                jsonObject.add("operations", operationsJson);
            }
        }
        
        return GSON.toJson(jsonObject);
    }
    
    /**
     * 自定义 TypeAdapter，用于 operations 字段（ConcurrentMap<String, ObjectFieldOperation>）
     */
    private static class OperationsMapAdapter extends com.google.gson.TypeAdapter<ConcurrentMap<String, ObjectFieldOperation>> {
        /**
         * A separate plain Gson used for writing. The outer instance's registrations, including the
         * SetOperation creator, do not apply to it; reads use the outer instance instead.
         */
        private static final Gson GSON = new Gson();
        
        @Override
        public void write(JsonWriter out, ConcurrentMap<String, ObjectFieldOperation> value) throws java.io.IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            for (java.util.Map.Entry<String, ObjectFieldOperation> entry : value.entrySet()) {
                out.name(entry.getKey());
                // 手动写入 ObjectFieldOperation，确保所有字段都被序列化
                JsonElement operationElement = GSON.toJsonTree(entry.getValue());
                // jsonValue inserts the already-built JSON text as is, instead of writing it as a
                // quoted string.
                out.jsonValue(operationElement.toString());
            }
            out.endObject();
        }
        
        @Override
        public ConcurrentMap<String, ObjectFieldOperation> read(JsonReader in) throws java.io.IOException {
            // The input must be a JSON object. fromJsonWithOperations skips a JSON null before
            // reaching this method.
            ConcurrentMap<String, ObjectFieldOperation> map = new ConcurrentHashMap<>();
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                ObjectFieldOperation operation = LeanCloudBeanSerializer.GSON.fromJson(in, ObjectFieldOperation.class);
                // Entries that deserialise to null are dropped, because ConcurrentHashMap rejects
                // null values with a NullPointerException.
                if (operation != null) {
                    map.put(key, operation);
                }
            }
            in.endObject();
            return map;
        }
    }
}
