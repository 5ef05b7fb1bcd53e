/*
 * Stores the immersive-mode flag of the "general" options node under the "immersiveMode" key.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import core.EventBus

class GeneralOptions: OptionsNode("general") {
    var isImmersiveMode: Boolean = IS_IMMERSIVE_MODE

    override fun doReadJson(json: JsonObject) {
        this.isImmersiveMode = JsonUtil.getBoolean(json, "immersiveMode", IS_IMMERSIVE_MODE)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        EventBus.getInstance()
            .validate()
        // Passes IS_IMMERSIVE_MODE as the default, the same value the read falls back to.
        JsonUtil.putBooleanWithDefault(parent, "immersiveMode", isImmersiveMode, IS_IMMERSIVE_MODE)
    }

    companion object {
        const val IS_IMMERSIVE_MODE = false
    }
}
