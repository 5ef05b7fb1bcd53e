/*
 * Loads the stored landscape infos from the options into the collection, one per key of the node.
 */
package yo.lib.mp.model.landscape

import org.json.JSONException
import rs.lib.json.JsonUtil
import yo.lib.mp.model.options.Options

class LandscapeManager {
    /**
     * Reads the stored landscape infos into [LandscapeInfoCollection].
     */
    @Throws(JSONException::class)
    fun readJson() {
        // Without a stored node the collection is left unchanged.
        val node = JsonUtil.findObject(Options.read.json, NODE) ?: return
        for (id in node.keys()) {
            val info = LandscapeInfo(id)
            // A value that isn't a JSON object throws JSONException, ending the read with the
            // earlier entries already put.
            info.readJson(node.getJSONObject(id))
            LandscapeInfoCollection.put(info)
        }
    }

    companion object {
        const val NODE = "landscapeInfos"
    }
}
