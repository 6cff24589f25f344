/*
 * Holds untyped data, an optional font and a message, and toString places each value's own string
 * form into brace-delimited text.
 */
package com.drarovex.sdk.bean

import java.io.Serializable

class WordSearchContentBean:Serializable {

    var data: Any? = null

    var font: FontBean? = null

    var message: String? = null

    // 返回 JSON 格式字符串
    override fun toString(): String {
        return "{\"data\":$data, \"font\":$font, \"message\":$message}"
    }

    class FontBean {
        var ttf: String? = null

        var woff: String? = null

        /**
         * id and name default to empty strings, while ttf and woff start null.
         */
        var id: String? = "";

        var name: String? = ""
    }

}
