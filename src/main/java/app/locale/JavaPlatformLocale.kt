/*
 * Adapts java.util.Locale to PlatformLocale. The region comes from the country code and the tag
 * from toLanguageTag.
 */
package app.locale

import java.util.Locale

/**
 * Java LocaleをラップしたPlatformLocaleの実装。
 */
class JavaPlatformLocale(private val locale: Locale) : PlatformLocale {
    override val language: String get() = locale.language
    override val languageTag: String get() = locale.toLanguageTag()
    override val script: String get() = locale.script
    override val region: String get() = locale.country

    val javaLocale: Locale get() = locale
}
