/*
 * Groups DanziChild glyph entries under one shufaTypeName; shufaContent starts as an empty list
 * rather than null.
 */
package com.drarovex.judiansdksample.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WordShuFaListBean: Serializable {
    @SerializedName("shufaTypeName")
    var shufaTypeName:String?=null
    @SerializedName("shufaContent")
    var shufaContent:ArrayList<SearchResultBean.DataBean.DanziChild> = arrayListOf()
}
