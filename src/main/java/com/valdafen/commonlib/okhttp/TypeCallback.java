/*
 * Base for request callbacks whose hooks do nothing until overridden. getType reads the type
 * argument a subclass supplies, so RequestBuilder knows what to parse the body into.
 */
package com.valdafen.commonlib.okhttp;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeCallback<T> {

    public TypeCallback() {
    }

    /**
     * For class Foo extends TypeCallback<List<Bar>> this yields List<Bar>. If the direct
     * superclass is not parameterized, it yields null.
     */
    public Type resolveTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            return null;
        } else {
            return $Gson$Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
        }
    }

    /**
     * 获取生产的type
     */
    public Type getType() {
        final Class<?> subclass = getClass();
        return resolveTypeArgument(subclass);

    }

    /**
     * Start request.
     */
    public void onStart() {
    }

    /**
     * 请求成功
     *
     * @param t 成功时候的对象
     */
    public void onSuccess(T t) {
    }

    public void onProgress(float progress) {

    }

    /**
     * Finished requesting.
     */
    public void onFinish() {
    }

    /**
     * 请求出错 或者解析出错
     *
     * @param errMsg 错误消息
     */
    public void onError(String errMsg) {

    }
}
