package i18n

import org.json.JSONObject
import java.io.InputStream

/**
 * Texts by locale, read from JSON objects of key to text. A key missing in the current locale
 * falls back to English, then to the key itself.
 */
class LocaleManager {
    private val texts = HashMap<String, HashMap<String, String>>()
    var localeId = "en"

    fun loadLocale(stream: InputStream, localeId: String) {
        // The stream is closed after reading, even when parsing fails.
        val json = JSONObject(stream.use { it.readBytes().toString(Charsets.UTF_8) })
        // Loading a locale again merges: keys are added or overwritten, and none are removed.
        val map = texts.getOrPut(localeId) { HashMap() }
        for (key in json.keys()) {
            map[key] = json.getString(key)
        }
    }

    fun translate(key: String): String = texts[localeId]?.get(key) ?: texts["en"]?.get(key) ?: key
}
