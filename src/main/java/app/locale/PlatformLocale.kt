/*
 * Read-only string view of a locale, used by AppLocale and the providers.
 */
package app.locale

/**
 * プラットフォーム固有のLocaleをラップするインターフェース。
 */
interface PlatformLocale {
    val language: String
    val languageTag: String
    val script: String
    val region: String
}
