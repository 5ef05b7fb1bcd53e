/*
 * Reads and writes org.json trees. Getters fall back to a default when the node, the key or a
 * usable value is missing, and setters do nothing on a null node. getObject and getArray can add
 * missing children, and the last helpers convert between text, org.json and kotlinx.serialization
 * trees.
 */
package rs.lib.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.json.JSONArray
import org.json.JSONObject

/**
 * org.json helpers. Every getter accepts a null node and then gives its default, so callers can
 * read through nodes that were never created.
 */
object JsonUtil {
    @JvmStatic
    fun getObject(node: JSONObject?, key: String, create: Boolean): JSONObject? {
        if (node == null) return null
        // optJSONObject gives null for a missing key and for a value that isn't an object, so with
        // create either one is replaced by a new empty object.
        var child = node.optJSONObject(key)
        if (child == null && create) {
            child = JSONObject()
            node.put(key, child)
        }
        return child
    }

    @JvmStatic
    fun findObject(node: JSONObject?, key: String): JSONObject? = node?.optJSONObject(key)

    @JvmStatic
    fun findNode(node: JSONObject?, key: String): Any? = node?.opt(key)

    /**
     * Follows a "/" separated path of object keys, e.g. "alarms/7"; null when a step is missing.
     */
    @JvmStatic
    fun findByPath(node: JSONObject?, path: String): Any? {
        var current: Any? = node
        for (key in path.split("/")) {
            // Each step must land on an object; a missing key or a non-object in the middle ends
            // the walk with null.
            current = (current as? JSONObject)?.opt(key) ?: return null
        }
        return current
    }

    /**
     * An object stored under key, such as records keyed by id, is listed as an array of its values.
     */
    @JvmStatic
    fun getArray(node: JSONObject?, key: String, create: Boolean): JSONArray? {
        if (node == null) return null
        val value = node.opt(key)
        // This branch returns a fresh array in the object's key order and ignores create, and
        // changes to that array are not written back.
        if (value is JSONObject) {
            val values = JSONArray()
            for (id in value.keys()) values.put(value.get(id))
            return values
        }
        var array = node.optJSONArray(key)
        // With create, a missing or non-array value is replaced by a new empty array stored under
        // key.
        if (array == null && create) {
            array = JSONArray()
            node.put(key, array)
        }
        return array
    }

    @JvmStatic
    fun setObject(node: JSONObject?, key: String, value: JSONObject?) {
        // A null value removes the key, as org.json's put does for null.
        node?.put(key, value)
    }

    @JvmStatic
    fun remove(node: JSONObject?, key: String) {
        node?.remove(key)
    }

    @JvmStatic
    fun getLong(node: JSONObject?, key: String, defaultValue: Long): Long =
        if (node != null && node.has(key)) node.optLong(key, defaultValue) else defaultValue

    @JvmStatic
    fun setLong(node: JSONObject?, key: String, value: Long) {
        node?.put(key, value)
    }

    /**
     * optInt truncates fractions, so 2.7 reads as 2.
     */
    @JvmStatic
    fun getInt(node: JSONObject?, key: String, defaultValue: Int): Int =
        if (node != null && node.has(key)) node.optInt(key, defaultValue) else defaultValue

    @JvmStatic
    fun getInt(node: JSONObject?, key: String): Int = getInt(node, key, 0)

    @JvmStatic
    fun setInt(node: JSONObject?, key: String, value: Int) {
        node?.put(key, value)
    }

    @JvmStatic
    fun getFloat(node: JSONObject?, key: String, defaultValue: Float): Float =
        if (node != null && node.has(key)) node.optDouble(key, defaultValue.toDouble()).toFloat() else defaultValue

    @JvmStatic
    fun setFloat(node: JSONObject?, key: String, value: Float) {
        // The float is widened to double, so 0.1f is stored as 0.10000000149011612.
        node?.put(key, value.toDouble())
    }

    @JvmStatic
    fun getBoolean(node: JSONObject?, key: String, defaultValue: Boolean): Boolean =
        if (node != null && node.has(key)) node.optBoolean(key, defaultValue) else defaultValue

    @JvmStatic
    fun setBoolean(node: JSONObject?, key: String, value: Boolean) {
        node?.put(key, value)
    }

    @JvmStatic
    fun getString(node: JSONObject?, key: String): String? = getStringOrDefault(node, key, null)

    @JvmStatic
    fun getString(node: JSONObject?, key: String, defaultValue: String): String =
        getStringOrDefault(node, key, defaultValue) ?: defaultValue

    @JvmStatic
    fun getStringOrDefault(node: JSONObject?, key: String, defaultValue: String?): String? {
        // A key holding JSON null counts as missing, and other values become text, so 5 reads as
        // "5".
        if (node == null || !node.has(key) || node.isNull(key)) return defaultValue
        return node.optString(key)
    }

    /**
     * A null value removes the key.
     */
    @JvmStatic
    fun setString(node: JSONObject?, key: String, value: String?) {
        // Removing the key instead of storing JSON null means a later getString gives its default.
        if (value == null) node?.remove(key) else node?.put(key, value)
    }

    /**
     * Throws JSONException when the text is malformed or is not an object.
     */
    @JvmStatic
    fun parseObject(text: String): JSONObject = JSONObject(text)

    @JvmStatic
    fun nodeToString(node: Any?): String? = node?.toString()

    /**
     * Indents each nested level by two spaces.
     */
    @JvmStatic
    fun format(node: JSONObject): String = node.toString(2)

    /**
     * Converts through the text form, so the result is a separate tree.
     */
    @JvmStatic
    fun toKotlinJson(node: JSONObject): JsonElement? = Json.parseToJsonElement(node.toString())

    /**
     * JSONObject's constructor throws when the element is not an object.
     */
    @JvmStatic
    fun toJsonObject(element: JsonElement?): JSONObject? = if (element == null) null else JSONObject(element.toString())
}
