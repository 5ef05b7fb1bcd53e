/*
 * Puts the general node and the shared NotificationOptions singleton under one options root, and
 * reads and writes both after the base class has handled its own part.
 */
package app.prefs

import kotlinx.serialization.json.JsonObject

import yo.lib.mp.model.options.Options

class WidgetOptions(path: String) : Options(path) {
    private val notification = NotificationOptions

    init {
        root.addChild(general)
        root.addChild(notification)
    }

    override fun readJson(parent: JsonObject) {
        super.readJson(parent)
        readTopNode(parent, general)
        readTopNode(parent, notification)
    }

    override fun writeJson() {
        super.writeJson()
        writeTopNode(general)
        writeTopNode(notification)
    }
}
