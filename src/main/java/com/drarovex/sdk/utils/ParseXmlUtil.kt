/*
 * Removes line breaks and tabs from dictionary entry markup, then passes it to one of two
 * DictionaryTextUtils parsers depending on which tags it contains.
 */
package com.drarovex.sdk.utils

import android.util.Log
import com.daltetec.com.xichuangzhu.judian.DictionaryTextUtils

class ParseXmlUtil {

    private var parseXmlUti: ParseXmlUtil? = null
    private val searchType: String = ""

    fun getInstance(): ParseXmlUtil? {
        // The cached instance lives in a field of the calling object, so each ParseXmlUtil holds
        // its own.
        if (parseXmlUti == null) {
            parseXmlUti = ParseXmlUtil()
        }
        return parseXmlUti
    }

    fun setWordXmlContent(content: String, filePath: String?): String {
        Log.d("setWordXmlContent", "xml解析 Start ############################")
        var finalStr: String
        val rep = content
            .replace("\n", "")
        val reg = Regex("""[\r\n\t]""")
        finalStr = rep.replace(reg, "")
        // Text with none of <pr, <infg or <posg has its italic tags removed and goes to
        // parseWordEntries; other text goes to parseEntryXml. Either way, empty "()" pairs are
        // dropped afterwards.
        if (!finalStr.contains("<pr") && !finalStr.contains("<infg") && !finalStr.contains("<posg")) {
            val italic = Regex("<italic>")
            finalStr = italic.replace(finalStr, "")
            val italic2 = Regex("</italic>")
            finalStr = italic2.replace(finalStr, "")
            finalStr = DictionaryTextUtils.parseWordEntries(finalStr, true)
            finalStr = finalStr.replace("()", "")
        } else {
            finalStr = DictionaryTextUtils.parseEntryXml(finalStr)
            finalStr = finalStr.replace("()", "")
        }
        Log.d("finalStr ==", finalStr)
        Log.d("setWordXmlContent", "xml解析 end ############################")
        return finalStr
    }
}
