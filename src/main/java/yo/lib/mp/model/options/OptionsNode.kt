package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.YoModel
import kotlin.reflect.KProperty

/**
 * A named node of the option tree. Children are read and written under their own names. A change
 * invalidates up the tree to the app's options; changes made while the node is being read do not.
 */
open class OptionsNode(val name: String) {
    private val children = ArrayList<OptionsNode>()
    private var parent: OptionsNode? = null
    /**
     * While this is true, setters called from doReadJson do not invalidate. A child's change also
     * stops here, at the first ancestor that is reading.
     */
    private var isReading = false

    /**
     * The child's name becomes its key inside this node's JSON.
     */
    fun addChild(child: OptionsNode) {
        child.parent = this
        children.add(child)
    }

    open fun invalidate() {
        if (isReading) return
        val parent = parent
        // A node with no parent hands the change to the app's options.
        if (parent != null) parent.invalidate() else YoModel.mpOptions.invalidate()
    }

    /**
     * Equal values, compared with equals, do not invalidate; for example, setting true over true.
     */
    fun invalidateOnChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        if (oldValue != newValue) invalidate()
    }

    /**
     * A missing node is read as an empty object, so every default applies.
     */
    fun readJson(json: JsonObject?) {
        isReading = true
        try {
            // Children are looked up in the json as passed, which may be null.
            doReadJson(json ?: JsonObject(emptyMap()))
            for (child in children) {
                child.readJson(JsonUtil.findObject(json, child.name))
            }
        } finally {
            isReading = false
        }
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        // Own fields go in first, so a child whose name matches an own key replaces that entry.
        doWriteJson(parent)
        for (child in children) {
            // Each child gets a fresh object, written under its name.
            val map = LinkedHashMap<String, JsonElement>()
            child.writeJson(map)
            parent[child.name] = JsonObject(map)
        }
    }

    protected open fun doReadJson(json: JsonObject) {
    }

    protected open fun doWriteJson(parent: MutableMap<String, JsonElement>) {
    }
}
