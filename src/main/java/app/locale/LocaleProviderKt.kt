/*
 * Always returns LocaleListProvider, which requires API level N or higher.
 */
package app.locale

internal fun create(): LocaleProvider {
    return LocaleListProvider()
}
