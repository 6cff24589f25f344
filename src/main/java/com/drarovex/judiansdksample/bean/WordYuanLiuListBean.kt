/*
 * A Gson-mapped group that pairs a type name with its yuanliuContent list, which starts empty
 * rather than null when the key is absent.
 */
package com.drarovex.judiansdksample.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WordYuanLiuListBean:Serializable {

    @SerializedName("yuanliuTypeName")
    var yuanliuTypeName: String?=null

    @SerializedName("yuanliuContent")
    var yuanliuContent: java.util.ArrayList<SearchResultBean.DataBean.YuanliuChild> =java.util.ArrayList()
}
