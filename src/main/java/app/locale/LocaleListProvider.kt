/*
 * Builds the locale list from the system LocaleList and stores it together with its source
 * instance. It returns the stored list while LocaleList.getDefault keeps returning that same
 * instance. The lock keeps the list and its source paired across threads.
 */
package app.locale

import android.os.Build
import android.os.LocaleList
import androidx.annotation.RequiresApi
import java.util.Locale

/**
 * LocaleList.getDefault() を元に AppLocaleList を生成する LocaleProvider 実装。
 * 同じ LocaleList インスタンスである間は、ロック内でキャッシュした結果を返す。
 */
@RequiresApi(Build.VERSION_CODES.N)
class LocaleListProvider : LocaleProvider {

    private val lock = Any()
    private var localeList: LocaleList? = null
    private var cachedLocales: AppLocaleList? = null

    override fun getLocales(): AppLocaleList {
        val baseLocale = LocaleList.getDefault()

        synchronized(lock) {
            val cached = cachedLocales
            // Compares by identity, not equals, so a new LocaleList object causes a rebuild even
            // when its contents are identical.
            if (cached != null && baseLocale === localeList) {
                return cached
            }

            val list = (0 until baseLocale.size()).map {
                AppLocale(JavaPlatformLocale(baseLocale[it]))
            }

            return AppLocaleList(list).also {
                localeList = baseLocale
                cachedLocales = it
            }
        }
    }

    override fun forLanguageTag(languageTag: String): PlatformLocale {
        return JavaPlatformLocale(Locale.forLanguageTag(languageTag))
    }
}
