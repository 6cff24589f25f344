/*
 * A Serializable book record whose id and name stay null until set.
 */
package com.drarovex.sdk.bean

import java.io.Serializable

class Book : Serializable {
    var id: Long? = null

    var name: String? = null

}
