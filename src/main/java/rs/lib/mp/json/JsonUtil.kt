package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * kotlinx.serialization JSON helpers. Getters take a nullable node and give the default when the
 * node or key is missing; putters write into the mutable map a JsonObject is built from.
 */
object JsonUtil {
    /**
     * A key holding an array or object gives null here, so the getters fall back to their default.
     */
    private fun primitive(json: JsonElement?, key: String): JsonPrimitive? =
        ((json as? JsonObject)?.get(key)) as? JsonPrimitive

    fun getBoolean(json: JsonObject?, key: String, defaultValue: Boolean): Boolean =
        primitive(json, key)?.booleanOrNull ?: defaultValue

    /**
     * A JSON null gives the default. A number comes back as its text, so 5 gives "5".
     */
    fun getString(json: JsonElement?, key: String, defaultValue: String? = null): String? =
        primitive(json, key)?.contentOrNull ?: defaultValue

    /**
     * A fraction such as 2.5 gives the default.
     */
    fun getInt(json: JsonObject?, key: String, defaultValue: Int): Int =
        primitive(json, key)?.intOrNull ?: defaultValue

    fun getFloat(json: JsonObject?, key: String, defaultValue: Float): Float =
        primitive(json, key)?.floatOrNull ?: defaultValue

    /**
     * Reads a required number; a missing key throws.
     */
    fun readFloat(json: JsonObject, key: String): Float =
        json[key]?.jsonPrimitive?.float ?: throw IllegalArgumentException("$key missing")

    fun findObject(json: JsonElement?, key: String): JsonObject? = (json as? JsonObject)?.get(key) as? JsonObject

    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * Leaves the key out when the value equals the default.
     */
    fun putBooleanWithDefault(map: MutableMap<String, JsonElement>, key: String, value: Boolean, defaultValue: Boolean) {
        // Readers must pass the same default to getBoolean, or an omitted key reads back wrong.
        if (value == defaultValue) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        // A null value removes the key.
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    fun putInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) {
        // NaN and infinities have no JSON number form, so they are stored as text and read back
        // by getFloat.
        map[key] = if (value.isFinite()) JsonPrimitive(value) else JsonPrimitive(value.toString())
    }

    /**
     * Adds an object under key and returns its map for the caller to fill.
     */
    fun putJsonObject(map: MutableMap<String, JsonElement>, key: String): MutableMap<String, JsonElement> {
        val child = LinkedHashMap<String, JsonElement>()
        // Any existing value under key is replaced.
        map[key] = JsonObject(child)
        return child
    }

    fun asObject(json: JsonElement?): JsonObject? = json as? JsonObject

    /**
     * Malformed text throws. The result may be any element, not only an object.
     */
    fun parse(text: String): JsonElement? = Json.parseToJsonElement(text)

    /**
     * Null text gives null. Valid text that is not an object also gives null, but malformed text
     * throws.
     */
    fun parseObjectOrNull(text: String?): JsonObject? = if (text == null) null else asObject(parse(text))

    fun toJsonString(json: JsonObject): String = json.toString()
}
