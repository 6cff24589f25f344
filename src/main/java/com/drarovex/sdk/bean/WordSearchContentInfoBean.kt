/*
 * A Serializable holder of a body string, empty by default, and a code of zero.
 */
package com.drarovex.sdk.bean

import java.io.Serializable

class WordSearchContentInfoBean : Serializable{
    var body: String  = ""
    var code = 0
}
