/*
 * Appends 。 to an excerpt that has no Chinese sentence-ending mark.
 */
package com.daltetec.com.xichuangzhu.glance.config

internal object ExcerptSentenceEnd : (String) -> CharSequence {
    override fun invoke(part: String): CharSequence {
        // The check looks anywhere in the string, not only at its end.
        return if (part.contains('。') || part.contains('！') || part.contains('？') || part.contains('；')) {
            part
        } else {
            "$part。"
        }
    }
}
