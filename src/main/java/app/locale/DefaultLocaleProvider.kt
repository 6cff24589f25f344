/*
 * Reports only the JVM default locale, as a one-entry list, and builds locales from language tags
 * through java.util.Locale.
 */
package app.locale

import java.util.Locale

/**
 * Android標準のLocale.getDefault()に基づいたLocaleProvider実装。
 */
class DefaultLocaleProvider : LocaleProvider {
    override fun getLocales(): AppLocaleList {
        return AppLocaleList(listOf(AppLocale(JavaPlatformLocale(Locale.getDefault()))))
    }

    override fun forLanguageTag(languageTag: String): PlatformLocale {
        return JavaPlatformLocale(Locale.forLanguageTag(languageTag))
    }
}
