/*
 * Stores the sound section's single volume, read from JSON with a 0.5 default. Any assignment,
 * including one made while reading, calls the node's invalidate.
 */
package yo.lib.mp.model.options

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonUtil

class SoundOptions: OptionsNode("sound") {
    var volume: Float by Delegates.observable(VOLUME) { _, _, _ -> invalidate() }

    override fun doReadJson(json: JsonObject) {
        volume = JsonUtil.getFloat(json, "volume", VOLUME)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtil.putFloat(parent, "volume", volume)
    }

    companion object {
        const val VOLUME = 0.5f
    }
}
