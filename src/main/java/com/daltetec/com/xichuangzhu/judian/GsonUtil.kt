/*
 * Wraps Gson parsing so callers can decode JSON into generic types or loosely typed maps. Each
 * method creates its own Gson instance, and no state is shared between calls.
 */
package com.daltetec.com.xichuangzhu.judian

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Gson工具类
 */
class GsonUtil {

    // 泛型扩展方法解析JSON
    inline fun <reified T> Gson.fromJsonWith(json: String): T {
        // The anonymous TypeToken subclass keeps the full generic type, such as List<Foo>. A plain
        // class argument would lose it to erasure.
        return this.fromJson(json, object : TypeToken<T>() {}.type)
    }

    // 使用新建的 Gson 实例解析JSON
    inline fun<reified T> fromJson2( json: String): T {
        val gson = Gson()
        return gson.fromJsonWith(json)
    }

    fun jsonToMap(json: Any?): Map<String, String> {
        val gson = Gson()
        // A String input is parsed as-is. Any other object is serialised to JSON first and then
        // read back as a map.
        val jsonString = json as? String ?: gson.toJson(json)
        val mapType = object: TypeToken<Map<String, String>>() {}.type
        return gson.fromJson(jsonString, mapType)
    }

    fun jsonToMapList(json: Any?): Map<String, Any> {
        val gson = Gson()
        val jsonString = json as? String ?: gson.toJson(json)
        // With Any as the value type, Gson returns numbers as Double and nested objects as maps.
        val mapType = object: TypeToken<Map<String, Any>>() {}.type
        return gson.fromJson(jsonString, mapType)
    }

    fun jsonToMaps(jsonString: String): Map<String, Any> {
        val gson = Gson()
        val mapType = object: TypeToken<Map<String, Any>>() {}.type
        return gson.fromJson(jsonString, mapType)
    }
}
