/*
 * Holds one API reply: a message, a numeric code, a typed data payload and a result flag that
 * defaults to false.
 */
package com.drarovex.sdk.network

import java.io.Serializable

class BaseResponse<T> : Serializable {

    var message: String? = null
    var code: Int? = null
    var data: T? = null
    var result = false

    override fun toString(): String {
        return "BaseResponse{" +
                ", message='" + message + '\'' +
                ", code=" + code +
                ", data=" + data +
                ", result=" + result +
                '}'
    }
}
