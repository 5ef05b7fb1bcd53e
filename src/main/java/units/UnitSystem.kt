package units

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * The unit used for each aspect, e.g. "temperature" to "c".
 */
class UnitSystem(val id: String?, units: Map<String, String>) {
    /**
     * A copy, so shared maps such as UnitSystems.METRIC are never changed through this system.
     */
    val units = LinkedHashMap(units)

    fun readJson(json: JsonObject) {
        for (aspect in json.keys) {
            // A null from getString leaves that aspect as it was.
            JsonUtil.getString(json, aspect)?.let { units[aspect] = it }
        }
    }

    /**
     * Fills each aspect that is missing from the metric system.
     */
    fun update() {
        for ((aspect, unit) in UnitSystems.METRIC) {
            units.getOrPut(aspect) { unit }
        }
    }

    fun writeJson(map: MutableMap<String, JsonElement>) {
        // Written in the map's insertion order.
        for ((aspect, unit) in units) {
            JsonUtil.putString(map, aspect, unit)
        }
    }
}
