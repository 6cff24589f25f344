/*
 * Maps a JSON response into a Serializable object tree. The top level carries a message, a font
 * description and a StrokeBean payload, and StrokeBean in turn holds a StrokeSrcBean with two
 * strings. Gson fills the private fields directly by reflection using the @SerializedName keys, so
 * the getters and setters only serve Kotlin callers. Every field starts null and stays null when
 * its key is absent.
 */
package com.drarovex.judiansdksample.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WordStrokeBean:Serializable {

    @SerializedName("data")
    private var data: StrokeBean? = null

    fun getData(): StrokeBean? {
        return data
    }

    fun setData(data: StrokeBean?) {
        this.data = data
    }


    /**
     * Reuses the font type nested in SearchResultBean, so any change to that class also changes
     * how this key is read.
     */
    @SerializedName("font")
    private var font: SearchResultBean.FontBean? = null

    fun getFont(): SearchResultBean.FontBean? {
        return font
    }

    fun setFont(font: SearchResultBean.FontBean?) {
        this.font = font
    }

    @SerializedName("message")
    private var message: String? = null

    fun getMessage(): String? {
        return message
    }

    fun setMessage(message: String?) {
        this.message = message
    }


    /**
     * Kotlin nested classes are static by default, so Gson can build a StrokeBean without an outer
     * WordStrokeBean instance.
     */
    class StrokeBean : Serializable {

        @SerializedName("id")
        private var id: Int? = null

        fun getId(): Int? {
            return id
        }

        fun setId(id: Int?) {
            this.id = id
        }

        @SerializedName("word")
        private var word: String? = null
        fun getWord(): String? {
            return word
        }

        fun setWord(word: String?) {
            this.word = word
        }

        /**
         * periodNum and id are read as integers, whereas wordNum and chapterOrder keep whatever
         * text the JSON gives.
         */
        @SerializedName("periodNum")
        private var periodNum: Int? = null
        fun getPeriodNum(): Int? {
            return periodNum
        }

        fun setPeriodNum(periodNum: Int?) {
            this.periodNum = periodNum
        }

        @SerializedName("structure")
        private var structure: String? = null
        fun getStructure(): String? {
            return structure
        }

        fun setStructure(structure: String?) {
            this.structure = structure
        }

        @SerializedName("level")
        private var level: String? = null
        fun getLevel(): String? {
            return level
        }

        fun setLevel(level: String?) {
            this.level = level
        }

        @SerializedName("radical")
        private var radical: String? = null
        fun getRadical(): String? {
            return radical
        }

        fun setRadical(radical: String?) {
            this.radical = radical
        }

        @SerializedName("wordNum")
        private var wordNum: String? = null
        fun getWordNum(): String? {
            return wordNum
        }

        fun setWordNum(wordNum: String?) {
            this.wordNum = wordNum
        }

        @SerializedName("spell")
        private var spell: String? = null
        fun getSpell(): String? {
            return spell
        }

        fun setSpell(spell: String?) {
            this.spell = spell
        }

        @SerializedName("chapterOrder")
        private var chapterOrder: String? = null
        fun getChapterOrder(): String? {
            return chapterOrder
        }

        fun setChapterOrder(chapterOrder: String?) {
            this.chapterOrder = chapterOrder
        }

        /**
         * Holds a nested object rather than a string, and an absent or null key leaves it null.
         */
        @SerializedName("strokeSrc") private var strokeSrc: StrokeSrcBean? = null
        fun getStrokeSrc(): StrokeSrcBean? {
            return strokeSrc
        }

        fun setStrokeSrc(strokeSrc: StrokeSrcBean?) {
            this.strokeSrc = strokeSrc
        }

        class StrokeSrcBean: Serializable {
            var black:String?=null

            var white: String? = null
        }

    }
}
