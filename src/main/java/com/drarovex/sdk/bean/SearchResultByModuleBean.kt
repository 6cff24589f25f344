/*
 * Holds a search result as a tree of plain mutable objects: a top-level result with a font, a
 * message and a data section, and a data section with one nullable slot for each content module,
 * each slot typed by its own nested class. There is no logic apart from one toString. Each class
 * has a no-arg constructor and var properties, so an object can be created empty and filled in
 * field by field; any field that is never set stays at its default, which is null in almost every
 * case. Because these are nested classes rather than inner classes, none of them holds a reference
 * to an outer instance, so a DataBean or a FontBean can be serialized on its own.
 */
package com.drarovex.sdk.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * No serialVersionUID is declared, so Java serialization derives one from the shape of the class;
 * adding, removing or retyping a property changes it, and copies serialized earlier then fail to
 * load.
 */
class SearchResultByModuleBean : Serializable {
    constructor()

    var font: FontBean? = null

    var data: DataBean? = null
    var message: String? = null

    class FontBean : Serializable {
        var ttf: String? = null
        var woff: String? = null

        /**
         * These three start as empty strings while ttf and woff start as null, and all of them
         * stay nullable, so a check for "not set" on these must test for both null and empty.
         */
        var token: String? = ""
        var id: String? = ""
        var name: String? = ""
    }

    class DataBean : Serializable {
        constructor()

        var query: String? = null
        var headword: String? = null

        var correctWord: String? = null

        /**
         * The same FieldsBean type is also used for the fields property of InfoBean, ShiwenBean,
         * ShufaBean and YuanliuBean, so adding a property to FieldsBean adds it at every one of
         * those levels.
         */
        var fields: FieldsBean? = null

        //单字信息
        var info: InfoBean? = null

        /**
         * 诗文
         */
        var shiwen: ShiwenBean? = null

        /**
         * 书法
         */
        var shufa: ShuFaGroup? = null

        /**
         * 渊流数据
         */
        var yuanliu: YuanliuGroup? = null

        //诗词集合
        var shici: List<ShiCiBean>? = null

        /**
         * 古籍
         */
        var entries: List<EntriesBean>? = null

        /**
         * 地名BEAN
         */
        var placeNames: List<PlaceNamesBean>? = null

        /**
         * 查历史，年号
         */
        var epochs: List<EpochsBean>? = null


        //懒请求字段
        var lazyFields: List<String>? = null

        /**
         * Only headword and the module slots are printed; query, correctWord and lazyFields are
         * left out. No nested bean overrides toString, so each one appears as its class name plus
         * a hash. A list appears in brackets, and an unset slot appears as "null".
         */
        override fun toString(): String {
            return "DataBean(headword=$headword, fields=$fields, info=$info, shiwen=$shiwen, shufa=$shufa, yuanliu=$yuanliu, shici=$shici, entries=$entries, placeNames=$placeNames, epochs=$epochs)"
        }

        /**
         * 单字信息Bean
         */
        class InfoBean : Serializable {
            constructor()

            var danzi: DanziBean? = null
            var fields: FieldsBean? = null

            /**
             * The empty primary constructor gives the same no-arg construction that the other
             * beans get from their secondary constructor().
             */
            class DanziBean() : Serializable {
                var radical: String? = null
                /**
                 * This is a boxed Int?, so null (never set) stays distinct from a stroke count of
                 * 0.
                 */
                var strokes: Int? = null
                var strokeGif: StrokeGifBean? = null
            }

            class StrokeGifBean : Serializable {
                constructor()

                var black: String? = null
                var white: String? = null
            }
        }

        class ShiwenBean : Serializable {
            constructor()

            /**
             * Here danzi is a String, but in InfoBean, ShufaBean and YuanliuBean a property with
             * the same name holds an object. Code that reads danzi must therefore handle each
             * class separately.
             */
            var danzi: String? = null
            var yuci: String? = null

            /**
             * 百科数据
             */
            var baike: String? = null
            var fields: FieldsBean? = null
        }

        class ShufaBean {
            constructor()

            /**
             * This property has the same type, ShuFaGroup, that DataBean.shufa holds directly.
             */
            var danzi: ShuFaGroup? = null
            var fields: FieldsBean? = null
        }

        /**
         * Each of the five DanziChild lists has a String property with the same name in
         * ShuFaFieldsBean. Nothing in the code links a list to its string, so adding another style
         * means adding it in both classes. The lists are typed as java.util.ArrayList, so any list
         * assigned here must be that concrete type, and callers can change it in place.
         */
        class ShuFaGroup : Serializable {
            constructor()

            var fields: ShuFaFieldsBean? = null
            var caoshu: ArrayList<DanziChild>? = null
            var kaishu: ArrayList<DanziChild>? = null
            var lishu: ArrayList<DanziChild>? = null
            var xingshu: ArrayList<DanziChild>? = null
            var zhuanshu: ArrayList<DanziChild>? = null

            class ShuFaFieldsBean : Serializable {
                constructor()

                var caoshu: String? = null
                var kaishu: String? = null
                var lishu: String? = null
                var xingshu: String? = null
                var zhuanshu: String? = null
            }
        }

        class ShuFaGroupChild : Serializable {
            constructor()

            var group: ArrayList<DanziChild>? = null
            /**
             * This groupName starts as an empty string, while DanziChild.groupName starts as null.
             */
            var groupName: String? = ""
        }

        class DanziChild : Serializable {
            /**
             * 人
             */
            var author: String? = null

            /**
             * 影印，碑帖
             */
            var classification: String? = null
            /**
             * 时代
             */
            var dynasty: String? = null

            var font: String? = null

            /**
             * 区分源头的字段集合
             */
            var groupName: String? = null

            var img: String? = null

            /**
             * 法帖
             */
            var source: String? = null

        }

        class YuanliuChild : Serializable {
            /**
             * 朝代
             */
            var era: String? = null

            /**
             * 图片内容
             */
            var font: String? = null

            var fontType: String? = null

            /**
             * 图片数据
             */
            var img: String? = null

            /**
             * 提供者
             */
            var provider: String? = null

            /**
             * 书名
             */
            var source: String? = null

            /**
             * 图片或文本类型
             */
            var textType: String? = null

            var typeClassification: String? = null

            var wordCode: String? = null

        }

        class YuanliuBean : Serializable {
            constructor()

            /**
             * This mirrors ShufaBean: a FieldsBean plus a danzi property of the group type that
             * DataBean.yuanliu also holds directly.
             */
            var fields: FieldsBean? = null
            var danzi: YuanliuGroup? = null
        }

        class YuanliuGroup : Serializable {
            constructor()

            /**
             * The five YuanliuChild lists pair by name with the five strings in YuanliuFieldsBean,
             * in the same way as ShuFaGroup. The code does not enforce the pairing, so it has to
             * be kept in step by hand.
             */
            var fields: YuanliuFieldsBean? = null
            var shuowen: ArrayList<YuanliuChild>? = null
            var chunqiu: ArrayList<YuanliuChild>? = null
            var zhanguo: ArrayList<YuanliuChild>? = null
            var xizhou: ArrayList<YuanliuChild>? = null
            var yinshang: ArrayList<YuanliuChild>? = null

            class YuanliuFieldsBean : Serializable {
                constructor()

                var shuowen: String? = null
                var chunqiu: String? = null
                var zhanguo: String? = null
                var xizhou: String? = null
                var yinshang: String? = null
            }
        }

        class ShiCiBean : Serializable {
            constructor()

            var name: String? = null
            /**
             * authorName is plain text, while author holds an AuthorBean object. The two are
             * filled separately, so either one can be null while the other is set.
             */
            var authorName: String? = null
            var wordOrder: String? = null
            var appreciation: String? = null

            /**
             * 诗意
             */
            var content: String? = null

            var appreciationAuthor: String? = null
            var annotation: String? = null
            var brandName: String? = null

            /**
             * 人物介绍
             */
            var author: AuthorBean? = null

        }

        class AuthorBean : Serializable {
            constructor()

            var name: String? = null
            var brief: String? = null
        }

        /**
         * 古籍
         */
        class EntriesBean : Serializable {
            constructor()

            var bookName: String? = null
            var headword: String? = null
            var id: String? = null
            var simplified: String? = null
            var xml: String? = null
        }

        /**
         * 历史地名
         */
        class PlaceNamesBean : Serializable {
            constructor()

            var ancientName: String? = null
            var area: String? = null
            var era: String? = null
            var evolutionChange: String? = null
            var todayName: String? = null
            var todayName1: String? = null
        }

        /**
         * 年号查询
         */
        class EpochsBean : Serializable {
            constructor()

            /**
             * Every property here, including years and adLunarYear, is a String?, so any numeric
             * or chronological comparison has to parse the text first and handle null.
             */
            var adLunarYear: String? = null
            var country: String? = null
            var diHao: String? = null
            var dynasty: String? = null
            var emperor: String? = null
            var emperorName: String? = null
            var ganzhi: String? = null
            var nianHao: String? = null
            var nianHao1: String? = null
            var nianHao2: String? = null
            var period: String? = null
            var regime: String? = null
            var years: String? = null
        }
    }

    /**
     * All of these properties are String? rather than Boolean, so whatever a caller checks in them
     * is compared as text, and a property that was never set is null.
     */
    class FieldsBean : Serializable {
        constructor()

        /**
         * 书法标识
         */
        var shufa: String? = null
        var yuanliu: String? = null
        var shici: String? = null

        /**
         * 展示百科
         */
        var baike: String? = null

        /**
         * 展示诗文
         */
        var shiwen: String? = null
        var info: String? = null
        var danzi: String? = null
    }

}
