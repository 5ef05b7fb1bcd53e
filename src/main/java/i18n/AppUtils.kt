package i18n

import app.AppContainer
import app.startup.LocaleLoadTask
import rs.lib.mp.task.Task

object AppUtils {
    @JvmStatic
    var localeId = "en"
        private set

    @JvmStatic
    fun translate(key: String): String = AppContainer.geti().localeManager.translate(key)

    @JvmStatic
    fun isRussian(): Boolean = getLanguage(localeId) == "ru"

    fun createLoadTask(): Task = LocaleLoadTask()

    /**
     * Only records the id. Translations keep using the LocaleManager's own id until applyLocaleId.
     */
    fun setLocaleId(id: String) {
        localeId = id
    }

    fun applyLocaleId(id: String) {
        AppContainer.geti().localeManager.localeId = id
    }

    /**
     * Maps a device language and country to a locale id: Chinese becomes "chs" or "cht", the old
     * Java codes "in" and "nb"/"nn" become "id" and "no"; other languages keep their code.
     */
    fun resolveLocaleId(language: String, country: String): String {
        return when (language) {
            "zh" -> if (country == "TW" || country == "HK" || country == "MO") "cht" else "chs"
            "in" -> "id"
            "nb", "nn" -> "no"
            else -> language
        }
    }

    /**
     * Both "pt_BR" and "pt-BR" give "pt". An id starting with a separator gives null.
     */
    fun getLanguage(localeId: String): String? = localeId.substringBefore('_').substringBefore('-').ifEmpty { null }
}
