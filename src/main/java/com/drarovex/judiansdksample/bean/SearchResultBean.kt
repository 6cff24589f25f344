/*
 * Models a word-search response as nested Gson-mapped holders: the root carries font data, a
 * message and a DataBean, and DataBean branches into lists and maps of smaller beans for entries,
 * shici items, place names, epochs and character info. Gson fills each var through its
 * @SerializedName key, so renaming a Kotlin property keeps the mapping but editing a key string
 * leaves that field at its default. Every property is nullable and starts as null, except
 * FontBean's token, id and name, so readers null-check at each level. Each nested class is
 * Serializable because Java serialization of the root walks the whole object graph.
 */
package com.drarovex.judiansdksample.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 搜索结果
 */
class SearchResultBean : Serializable {
    @SerializedName("font")
    var font: FontBean? = null

    @SerializedName("message")
    var message: String? = null

    /**
     * Stays null when the response has no data key, so callers check it before reading any word
     * field.
     */
    @SerializedName("data")
    var data: DataBean? = null

    /**
     * Token, id and name start as an empty string, which Gson keeps when those keys are absent
     * because it builds the object through the class's no-arg constructor, while an explicit JSON
     * null still overwrites them with null.
     */
    class FontBean : Serializable {
        @SerializedName("ttf")
        var ttf: String? = null

        @SerializedName("woff")
        var woff: String? = null

        @SerializedName("token")
        var token: String? = ""

        @SerializedName("id")
        var id: String? = ""

        @SerializedName("name")
        var name: String? = ""
    }

    class DataBean : Serializable {
        @SerializedName("query")
        var query: String? = null

        @SerializedName("headword")
        var headword: String? = null

        @SerializedName("correctWord")
        var correctWord: String? = null

        /**
         * Along with tongyici and jinyici, this is read as a JSON array of strings; a bare string
         * in its place makes Gson throw instead of wrapping it in a list.
         */
        @SerializedName("fanyici")
        var fanyici: List<String>? = null

        @SerializedName("tongyici")
        var tongyici: List<String>? = null

        @SerializedName("jinyici")
        var jinyici: List<String>? = null

        /**
         * Values are read as text, so a JSON number or boolean arrives as its string form, but a
         * nested object or array under any key makes parsing fail.
         */
        @SerializedName("fields")
        var fields: Map<String, String>? = null

        @SerializedName("info")
        var info: InfoBean? = null

        @SerializedName("shiwen")
        var shiwen: ShiwenBean? = null

        /**
         * Untyped values follow Gson's default mapping: objects become maps, arrays become lists
         * and numbers become Double, so {"count": 3} yields 3.0 rather than an Int.
         */
        @SerializedName("shufa")
        var shufa: Map<String, Any>? = null

        /**
         * Read with the same untyped mapping as shufa, so callers cast each value before use.
         */
        @SerializedName("yuanliu")
        var yuanliu: Map<String, Any>? = null

        @SerializedName("shici")
        var shici: List<ShiCiBean>? = null

        @SerializedName("entries")
        var entries: List<EntriesBean>? = null

        @SerializedName("lazyFields")
        var lazyFields: List<String>? = null

        @SerializedName("placeNames")
        var placeNames: List<PlaceNamesBean>? = null

        @SerializedName("epochs")
        var epochs: List<EpochsBean>? = null

        /**
         * Prints headword plus the map and nested fields only; query, correctWord, the three
         * string lists and lazyFields are left out, null fields print as "null", and nested beans
         * without their own toString print as class name and hash.
         */
        override fun toString(): String {
            return "DataBean(" +
                    "headword=" + headword +
                    ", fields=" + fields +
                    ", info=" + info +
                    ", shiwen=" + shiwen +
                    ", shufa=" + shufa +
                    ", yuanliu=" + yuanliu +
                    ", shici=" + shici +
                    ", entries=" + entries +
                    ", placeNames=" + placeNames +
                    ", epochs=" + epochs +
                    ")"
        }

        class InfoBean : Serializable {
            @SerializedName("danzi")
            var danzi: DanziBean? = null

            class DanziBean : Serializable {
                @SerializedName("radical")
                var radical: String? = null

                @SerializedName("strokeGif")
                var strokeGif: StrokeGifBean? = null

                /**
                 * Gson reads a JSON number or numeric string here; a fractional value such as 9.5
                 * makes parsing throw.
                 */
                @SerializedName("strokes")
                var strokes: Int? = null

            }

            class StrokeGifBean : Serializable {
                @SerializedName("white")
                var white: String? = null

                @SerializedName("black")
                var black: String? = null
            }
        }

        class ShiwenBean : Serializable {
            @SerializedName("danzi")
            var danzi: String? = null

            @SerializedName("yuci")
            var yuci: String? = null

            @SerializedName("baike")
            var baike: String? = null
        }

        class YuanliuGroup : Serializable {
            @SerializedName("fields")
            var fields: YuanliuFieldsBean? = null

            /**
             * Declares no properties, so Gson discards every key inside the fields object and
             * yields an empty instance, or null when fields is absent.
             */
            class YuanliuFieldsBean : Serializable
        }

        class YuanliuChild : Serializable {
            @SerializedName("font")
            var font: String? = null

            @SerializedName("img")
            var img: String? = null

            @SerializedName("source")
            var source: String? = null

            @SerializedName("era")
            var era: String? = null

            @SerializedName("textType")
            var textType: String? = null

            @SerializedName("fontType")
            var fontType: String? = null

            @SerializedName("typeClassification")
            var typeClassification: String? = null

            @SerializedName("wordCode")
            var wordCode: String? = null

            @SerializedName("provider")
            var provider: String? = null
        }

        class ShuFaGroup : Serializable {
            @SerializedName("fields")
            var fields: ShuFaFieldsBean? = null

            /**
             * Like YuanliuFieldsBean, it has no properties, so any keys under fields are dropped.
             */
            class ShuFaFieldsBean : Serializable
        }

        /** 书法字形条目*/
        class DanziChild : Serializable {
            /** 字形分组名称 */
            @SerializedName("groupName")
            var groupName: String? = null

            @SerializedName("font")
            var font: String? = null

            /** 作者*/
            @SerializedName("author")
            var author: String? = null

            /** 时代 */
            @SerializedName("dynasty")
            var dynasty: String? = null

            /** 书法名称*/
            @SerializedName("source")
            var source: String? = null

            /** 分类*/
            @SerializedName("classification")
            var classification: String? = null

            /** 字形图片地址*/
            @SerializedName("img")
            var img: String? = null
        }

        /**
         * Author arrives as a nested object while authorName is a flat string; Gson fills them
         * independently, so either can be set without the other.
         */
        class ShiCiBean : Serializable {
            /** 标题*/
            @SerializedName("name")
            var name: String? = null
            /*** 作者  */
            @SerializedName("author")
            var author: AuthorBean? = null

            /** 作者名字*/
            @SerializedName("authorName")
            var authorName: String? = null

            @SerializedName("brandName")
            var brandName: String? = null

            /** 内容*/
            @SerializedName("content")
            var content: String? = null

            /** 译文注释*/
            @SerializedName("annotation")
            var annotation: String? = null

            /** 赏析*/
            @SerializedName("appreciation")
            var appreciation: String? = null

            /** 赏析作者*/
            @SerializedName("appreciationAuthor")
            var appreciationAuthor: String? = null

            @SerializedName("wordOrder")
            var wordOrder: String? = null

        }

        /**
         * 作者
         */
        class AuthorBean : Serializable {
            /** 作者名字*/
            @SerializedName("name")
            var name: String? = null

            /** 作者简介 */
            @SerializedName("brief")
            var brief: String? = null
        }

        /**
         * The xml value is kept as an unparsed string; any structure inside it must be parsed by
         * the caller.
         */
        class EntriesBean : Serializable {
            @SerializedName("id")
            var id: String? = null

            @SerializedName("headword")
            var headword: String? = null

            @SerializedName("bookName")
            var bookName: String? = null

            @SerializedName("simplified")
            var simplified: String? = null

            @SerializedName("xml")
            var xml: String? = null
        }

        class PlaceNamesBean : Serializable {
            @SerializedName("todayName")
            var todayName: String? = null

            @SerializedName("todayName1")
            var todayName1: String? = null

            @SerializedName("ancientName")
            var ancientName: String? = null

            @SerializedName("era")
            var era: String? = null

            @SerializedName("evolutionChange")
            var evolutionChange: String? = null

            @SerializedName("area")
            var area: String? = null
        }

        /**
         * Every value, including years and adLunarYear, is a String, so a JSON number such as 618
         * is stored as "618" and needs explicit parsing before arithmetic.
         */
        class EpochsBean : Serializable {
            @SerializedName("period")
            var period: String? = null

            @SerializedName("dynasty")
            var dynasty: String? = null

            @SerializedName("emperor")
            var emperor: String? = null

            @SerializedName("emperorName")
            var emperorName: String? = null

            @SerializedName("nianHao")
            var nianHao: String? = null

            @SerializedName("nianHao1")
            var nianHao1: String? = null

            @SerializedName("nianHao2")
            var nianHao2: String? = null

            @SerializedName("diHao")
            var diHao: String? = null

            @SerializedName("country")
            var country: String? = null

            @SerializedName("regime")
            var regime: String? = null

            @SerializedName("ganzhi")
            var ganzhi: String? = null

            @SerializedName("adLunarYear")
            var adLunarYear: String? = null

            @SerializedName("years")
            var years: String? = null
        }

    }
}
