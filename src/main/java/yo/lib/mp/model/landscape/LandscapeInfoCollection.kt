/*
 * Keeps one LandscapeInfo per id and a set of infos marked changed; markChanged() also puts the
 * info in the map, and apply() writes only the marked ones, then clears the set.
 */
package yo.lib.mp.model.landscape

import rs.lib.json.JsonUtil
import yo.lib.mp.model.options.Options

/**
 * Known landscapes by id. apply() saves the changed ones into the options "landscapeInfos" node.
 */
object LandscapeInfoCollection {
    val map = LinkedHashMap<String, LandscapeInfo>()
    private val changed = LinkedHashSet<LandscapeInfo>()

    fun get(id: String): LandscapeInfo? = map[id]

    fun put(info: LandscapeInfo) {
        map[info.id] = info
    }

    fun markChanged(info: LandscapeInfo) {
        put(info)
        // A set, so marking the same info twice writes it once.
        changed.add(info)
    }

    fun apply() {
        // With nothing marked, the options are neither written nor invalidated.
        if (changed.isEmpty()) return
        val options = Options.write
        val node = JsonUtil.getObject(options.json, LandscapeManager.NODE, true)
        for (info in changed) {
            JsonUtil.setObject(node, info.id, info.writeJson())
        }
        changed.clear()
        options.invalidate()
    }
}
