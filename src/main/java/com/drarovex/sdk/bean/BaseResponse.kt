/*
 * Wraps a generic API envelope and turns its code into a Kotlin Result, which is a success only
 * when the code is 200.
 */
package com.drarovex.sdk.bean

import kotlin.Result

data class BaseResponse<T>(
    val code: Int,
    val message: String,
    val data: T
) {
    val result: Result<T>
        get() {
            return if (code == 200) {  // 业务成功状态码
                Result.success(data)  // 业务成功，封装数据
            } else {
                // For example, code 404 with message "x" yields a failure holding
                // Exception("x:404").
                Result.failure(Exception("$message:$code"))  // 业务失败，转为异常
            }
        }
}
