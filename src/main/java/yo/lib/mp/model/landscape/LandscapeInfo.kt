/*
 * Holds one landscape's flags and converts them to and from a JSON object with the keys new,
 * notified and redownloadPending.
 */
package yo.lib.mp.model.landscape

import org.json.JSONObject

/**
 * State of one landscape; changes take effect in the collection with apply().
 */
class LandscapeInfo(val id: String) {
    private var isNew = false
    private var isNotified = false
    var redownloadPending = false

    fun isNew(): Boolean = isNew

    fun setNew(value: Boolean) {
        isNew = value
    }

    fun isNotified(): Boolean = isNotified

    fun setNotified(value: Boolean) {
        isNotified = value
    }

    /**
     * Setters only change this object; nothing is stored until this call and then
     * LandscapeInfoCollection.apply() run.
     */
    fun apply() {
        LandscapeInfoCollection.markChanged(this)
    }

    fun writeJson(): JSONObject = JSONObject()
        .put("new", isNew)
        .put("notified", isNotified)
        .put("redownloadPending", redownloadPending)

    fun readJson(json: JSONObject) {
        // Missing keys read as false, the same as a fresh info.
        isNew = json.optBoolean("new")
        isNotified = json.optBoolean("notified")
        redownloadPending = json.optBoolean("redownloadPending")
    }
}
