/*
 * Wraps a list of AppLocale values as a read-only Collection: size, membership and iteration go to
 * that list, and get adds access by index. Two instances are equal when their lists are equal in
 * the same order, and toString joins the locales with commas and no spaces.
 */
package app.locale

import androidx.compose.runtime.Immutable

/**
 * The user's preferred locales, most preferred first.
 */
@Immutable
class AppLocaleList(val localeList: List<AppLocale>) : Collection<AppLocale> {

    operator fun get(i: Int): AppLocale = localeList[i]

    override val size: Int
        get() = localeList.size

    override fun isEmpty(): Boolean = localeList.isEmpty()

    override fun contains(element: AppLocale): Boolean = localeList.contains(element)

    override fun containsAll(elements: Collection<AppLocale>): Boolean = localeList.containsAll(elements)

    override fun iterator(): Iterator<AppLocale> = localeList.iterator()

    override fun equals(other: Any?): Boolean = other is AppLocaleList && localeList == other.localeList

    override fun hashCode(): Int = localeList.hashCode()

    override fun toString(): String = localeList.joinToString(",")
}
