/*
 * Defines the ui section of the options tree: a hud node that holds its own visibility and three
 * child nodes. Every property uses an observable delegate that calls invalidate on each
 * assignment, including assignments made while reading JSON. Defaults are constants, except the
 * inspector's visibility, which depends on device type and screen size.
 */
package yo.lib.mp.model.options

import i7.AppContext
import i7.VersionInfo

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.DpiUtil

class UiOptions : OptionsNode("ui") {
    val hud = Hud()

    init {
        addChild(hud)
    }

    class Hud : OptionsNode("hud") {
        val inspector = Inspector()
        val locationSearchController = LocationSearchController()
        val landscapeOrganizer = LandscapeOrganizer()

        var isVisible: Boolean by Delegates.observable(VISIBLE) { _, _, _ -> invalidate() }

        init {
            addChild(inspector)
            addChild(locationSearchController)
            addChild(landscapeOrganizer)
        }

        override fun doReadJson(json: JsonObject) {
            isVisible = JsonUtil.getBoolean(json, "visible", VISIBLE)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtil.putBooleanWithDefault(parent, "visible", isVisible, VISIBLE)
        }

        class Inspector : OptionsNode("inspector") {
            /**
             * The initial value is computed once, when the node is built, from the device state at
             * that moment.
             */
            var isVisible: Boolean by Delegates.observable(isVisibleByDefault) { _, _, _ -> invalidate() }

            var isPageChanged: Boolean by Delegates.observable(false) { _, _, _ -> invalidate() }

            private val isTallPhone: Boolean
                get() {
                    if (!VersionInfo.isPhone) return false
                    // 271 is scaled by the DPI factor, truncated and divided by the screen height.
                    // For example, a scale of 3 gives 813. Over a height of 2000 that is 0.41, so
                    // the phone counts as tall; over 1600 it is 0.51, so it does not.
                    return (271 * DpiUtil.toScale(AppContext.getDpi())).toInt().toFloat() / VersionInfo.screenHeight < 0.45f
                }

            private val isVisibleByDefault: Boolean
                get() {
                    // Tall phones show it by default; otherwise only tablets and desktops do.
                    if (isTallPhone) return true
                    return VersionInfo.isTablet || VersionInfo.isDesktop()
                }

            override fun doReadJson(json: JsonObject) {
                isVisible = JsonUtil.getBoolean(json, "visible", isVisibleByDefault)
                isPageChanged = JsonUtil.getBoolean(json, "pageChanged", false)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                // visible is always written, while the flags elsewhere in this file go through
                // putBooleanWithDefault against a constant default.
                JsonUtil.putBoolean(parent, "visible", isVisible)
                JsonUtil.putBooleanWithDefault(parent, "pageChanged", isPageChanged, false)
            }
        }

        class LocationSearchController : OptionsNode("locationSearchController") {
            var isKeyboardVisible: Boolean by Delegates.observable(KEYBOARD_VISIBLE) { _, _, _ -> invalidate() }

            override fun doReadJson(json: JsonObject) {
                isKeyboardVisible = JsonUtil.getBoolean(json, "keyboardVisible", KEYBOARD_VISIBLE)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonUtil.putBooleanWithDefault(parent, "keyboardVisible", isKeyboardVisible, KEYBOARD_VISIBLE)
            }

            companion object {
                const val KEYBOARD_VISIBLE = true
            }
        }

        class LandscapeOrganizer : OptionsNode("landscapeOrganizer") {
            /**
             * Stored under the JSON key lastGeoLocationId. It is null when nothing was read.
             */
            var lastGeoLocationCityId: String? by Delegates.observable<String?>(null) { _, _, _ -> invalidate() }

            override fun doReadJson(json: JsonObject) {
                this.lastGeoLocationCityId = JsonUtil.getString(json, "lastGeoLocationId", null)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonUtil.putString(parent, "lastGeoLocationId", lastGeoLocationCityId)
            }
        }

        companion object {
            const val VISIBLE = true
        }
    }
}
