/*
 * Wraps a PlatformLocale and exposes its fields. An instance can also be built from a language
 * tag, which the shared provider resolves. Equality, hashing and the string form all use only the
 * language tag, so wrappers with equal tags compare equal.
 */
package app.locale

import androidx.compose.runtime.Immutable

@Immutable
class AppLocale(
    val platformLocale: PlatformLocale,
) {

    val language: String
        get() = platformLocale.language

    val region: String
        get() = platformLocale.region

    val script: String
        get() = platformLocale.script

    val languageTag: String
        get() = platformLocale.languageTag

    constructor(languageTag: String) : this(
        LocaleProviderHolder.provider.forLanguageTag(languageTag)
    )

    companion object {
        fun getCurrent(): AppLocale {
            // Treats the first entry of the provider's locale list as the current locale.
            return LocaleProviderHolder.provider.getLocales()[0]
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is AppLocale) {
            return false
        }
        if (this === other) {
            return true
        }

        return this.languageTag == other.languageTag
    }

    override fun hashCode(): Int {
        return languageTag.hashCode()
    }

    override fun toString(): String {
        return languageTag
    }
}
