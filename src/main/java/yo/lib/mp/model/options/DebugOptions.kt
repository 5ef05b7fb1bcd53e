/*
 * Holds developer and diagnostic settings as an options node named "debug", with a nested
 * "parallax" node attached as its child. Reading copies each JSON key into its property, passing a
 * default to each getter, and writing puts every property back under the same key. The two methods
 * must keep their key names in step. The debug-mode flag alone takes its default from the build
 * flags rather than from a constant. Parallax follows the same read/write pattern and keeps its
 * optional radius as a nested object with x and y.
 */
package yo.lib.mp.model.options

import kotlin.properties.Delegates
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.Point
import core.BuildFlags

class DebugOptions: OptionsNode("debug") {
    var isPanelVisible: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isVisibilityVisible: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isFpsCounterVisible: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isNanoMonitorVisible: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isTomorrowVisible: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isA: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isB: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isC: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isDebugMode: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isLandscapesLockingDisabled: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isSplashAdsDisabled: Boolean by Delegates.observable(false) { _, _, _ -> }
    var serverUrl: String? by Delegates.observable(null) { _, _, _ -> }
    var locationServiceId: String? by Delegates.observable(null) { _, _, _ -> }
    var minHoursToFillScreen: Int by Delegates.observable(MIN_HOURS_TO_FILL_SCREEN) { _, _, _ -> }

    // Parallax nested node
    @JvmField
    var parallax: Parallax = Parallax()

    /**
     * The parallax field is declared above this block, so it is already constructed when added
     * here; moving this block above the declaration would pass an uninitialized field.
     */
    init {
        addChild(parallax)
    }

    /**
     * JSON keys differ from property names, for example "panel" fills isPanelVisible and "on"
     * fills isDebugMode, so renaming a property does not change the stored format.
     */
    override fun doReadJson(json: JsonObject) {
        this.isPanelVisible = JsonUtil.getBoolean(json, "panel", false)
        this.isVisibilityVisible = JsonUtil.getBoolean(json, "visibility", false)
        this.isFpsCounterVisible = JsonUtil.getBoolean(json, "fpsCounter", false)
        this.isNanoMonitorVisible = JsonUtil.getBoolean(json, "nanoMonitor", false)
        this.isTomorrowVisible = JsonUtil.getBoolean(json, "tomorrowVisible", false)
        this.isA = JsonUtil.getBoolean(json, "a", false)
        this.isB = JsonUtil.getBoolean(json, "b", false)
        this.isC = JsonUtil.getBoolean(json, "c", false)
        // With no "on" key, debug mode follows BuildFlags.isDebug, so a debug build starts with it
        // on while other builds start with it off.
        this.isDebugMode = JsonUtil.getBoolean(json, "on", BuildFlags.isDebug)
        this.isLandscapesLockingDisabled = JsonUtil.getBoolean(json, "isLandscapesLockingDisabled", false)
        this.isSplashAdsDisabled = JsonUtil.getBoolean(json, "isSplashAdsDisabled", false)
        // The string getters take no default here, unlike the boolean and int reads.
        this.serverUrl = JsonUtil.getString(json, "serverUrl")
        this.locationServiceId = JsonUtil.getString(json, "locationServiceId")
        this.minHoursToFillScreen = JsonUtil.getInt(json, "minHoursToFillScreen", MIN_HOURS_TO_FILL_SCREEN)
    }

    /**
     * Uses exactly the keys read in doReadJson, so writing and then reading gives back the same
     * values.
     */
    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtil.putBoolean(parent, "panel", isPanelVisible)
        JsonUtil.putBoolean(parent, "visibility", isVisibilityVisible)
        JsonUtil.putBoolean(parent, "fpsCounter", isFpsCounterVisible)
        JsonUtil.putBoolean(parent, "nanoMonitor", isNanoMonitorVisible)
        JsonUtil.putBoolean(parent, "tomorrowVisible", isTomorrowVisible)
        JsonUtil.putBoolean(parent, "a", isA)
        JsonUtil.putBoolean(parent, "b", isB)
        JsonUtil.putBoolean(parent, "c", isC)
        JsonUtil.putBoolean(parent, "on", isDebugMode)
        JsonUtil.putBoolean(parent, "isLandscapesLockingDisabled", isLandscapesLockingDisabled)
        JsonUtil.putBoolean(parent, "isSplashAdsDisabled", isSplashAdsDisabled)
        JsonUtil.putString(parent, "serverUrl", serverUrl)
        JsonUtil.putString(parent, "locationServiceId", locationServiceId)
        JsonUtil.putInt(parent, "minHoursToFillScreen", minHoursToFillScreen)
    }

    companion object {
        /**
         * Serves as both the initial value and the read fallback, so a fresh instance and a JSON
         * object without the key both end up at 15.
         */
        private const val MIN_HOURS_TO_FILL_SCREEN = 15
    }

    class Parallax: OptionsNode("parallax") {
        var isPanelVisible: Boolean by Delegates.observable(false) { _, _, _ -> }
        var isEnabled: Boolean by Delegates.observable(false) { _, _, _ -> }
        /**
         * quality starts at -1, and focus and speedRps start at NaN; reads fall back to the same
         * values, so an unset value survives a round trip unchanged.
         */
        var quality: Int by Delegates.observable(-1) { _, _, _ -> }
        var focus: Float by Delegates.observable(Float.NaN) { _, _, _ -> }
        var radius: Point? by Delegates.observable(null) { _, _, _ -> }
        var isRadiusLocked: Boolean by Delegates.observable(false) { _, _, _ -> }
        var isSpeedVisible: Boolean by Delegates.observable(false) { _, _, _ -> }
        var speedRps: Float by Delegates.observable(Float.NaN) { _, _, _ -> }

        override fun doReadJson(json: JsonObject) {
            this.isPanelVisible = JsonUtil.getBoolean(json, "panel", false)
            this.isEnabled = JsonUtil.getBoolean(json, "enabled", false)
            this.quality = JsonUtil.getInt(json, "quality", -1)
            this.focus = JsonUtil.getFloat(json, "focus", Float.NaN)
            // Radius is replaced only when a "radius" object is present; otherwise the current
            // value is kept rather than reset to null.
            val radiusJsonObject = JsonUtil.findObject(json, "radius")
            if (radiusJsonObject != null) {
                this.radius = Point(
                    JsonUtil.readFloat(radiusJsonObject, "x"),
                    JsonUtil.readFloat(radiusJsonObject, "y")
                )
            }
            this.isRadiusLocked = JsonUtil.getBoolean(json, "radiusLock", false)
            this.isSpeedVisible = JsonUtil.getBoolean(json, "speedVisible", false)
            this.speedRps = JsonUtil.getFloat(json, "speedRps", Float.NaN)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtil.putBoolean(parent, "panel", isPanelVisible)
            JsonUtil.putBoolean(parent, "enabled", isEnabled)
            JsonUtil.putInt(parent, "quality", quality)
            JsonUtil.putFloat(parent, "focus", focus)
            // Radius is written only when set, so a null radius leaves no "radius" key and a later
            // read keeps whatever radius the node already holds.
            if (radius != null) {
                val radiusJson = JsonUtil.putJsonObject(parent, "radius")
                JsonUtil.putFloat(radiusJson, "x", radius!!.x)
                JsonUtil.putFloat(radiusJson, "y", radius!!.y)
            }
            JsonUtil.putBoolean(parent, "radiusLock", isRadiusLocked)
            JsonUtil.putBoolean(parent, "speedVisible", isSpeedVisible)
            JsonUtil.putFloat(parent, "speedRps", speedRps)
        }

    }
}
