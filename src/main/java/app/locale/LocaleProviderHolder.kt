/*
 * Creates the provider once, on first access, by calling create().
 */
package app.locale

/**
 * 適切なLocaleProviderインスタンスを提供するシングルトンオブジェクト
 */
internal object LocaleProviderHolder {
    val provider: LocaleProvider = create()
}
