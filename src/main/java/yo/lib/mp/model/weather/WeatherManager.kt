package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import java.io.File

/**
 * The weather providers chosen for current weather and forecast, and the user-weather cache on
 * disk (one file per location in [cacheDir]). onChange is sent after a provider changes.
 */
object WeatherManager {
    const val DEFAULT_PROVIDER_ID = "default"

    val onChange = Signal<Event>()
    var currentProviderId: String? = null
        /**
         * Only setProviders and readJson change the provider ids.
         */
        private set
    var forecastProviderId: String? = null
        private set

    /**
     * This must be set before UserWeatherDiskLoadTask runs; reading it earlier throws.
     */
    lateinit var cacheDir: File

    /**
     * Cached weather text by location id, filled by UserWeatherDiskLoadTask.
     */
    val cache = HashMap<String, String>()

    fun setProviders(currentId: String?, forecastId: String?) {
        currentProviderId = currentId
        forecastProviderId = forecastId
        // One event covers both ids and is sent even when neither changed.
        onChange.dispatch(Event("change"))
    }

    /**
     * Unlike setProviders, reading sends no onChange.
     */
    fun readJson(json: JsonObject) {
        currentProviderId = JsonUtil.getString(json, "currentProviderId")
        forecastProviderId = JsonUtil.getString(json, "forecastProviderId")
    }

    fun writeJson(map: MutableMap<String, JsonElement>) {
        JsonUtil.putString(map, "currentProviderId", currentProviderId)
        JsonUtil.putString(map, "forecastProviderId", forecastProviderId)
    }
}
