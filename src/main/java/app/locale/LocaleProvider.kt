package app.locale

/**
 * Locale の一覧と、言語タグからの PlatformLocale の生成を提供するインターフェース。
 */
interface LocaleProvider {
    /**
     * AppLocale.getCurrent reads index 0, so the returned list must not be empty.
     */
    fun getLocales(): AppLocaleList
    fun forLanguageTag(languageTag: String): PlatformLocale
}
