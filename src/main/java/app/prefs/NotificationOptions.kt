/*
 * Holds the notification settings as one shared options node that reads and writes its flags from
 * JSON and owns three child nodes for temperature, temperature-leap and rain toggles. Most flags
 * are observable properties whose assignments are forwarded to invalidateOnChange, so loading JSON
 * through doReadJson fires the same observers as a user change. The system-blocked flag reacts on
 * its own: on a change it resets an offer or logs a recovery event, then invalidates the node.
 * readTheme derives the theme from the stored JSON plus the device manufacturer and SDK level.
 */
package app.prefs

import android.os.Build

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import core.Analytics
import core.BuildFlags

import platform.SdkFlags

import rs.lib.mp.json.JsonUtil as JsonTools

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.OptionsNode

object NotificationOptions : OptionsNode("notification") {
    /**
     * Every assignment, including those made in doReadJson, is handed to invalidateOnChange with
     * its old and new value; the other toggles below follow the same pattern.
     */
    private val ongoingEnabledDelegate = Delegates.observable(true) { property, oldValue, newValue ->
        invalidateOnChange(property, oldValue, newValue)
    }
    private val lockScreenEnabledDelegate = Delegates.observable(true) { property, oldValue, newValue ->
        invalidateOnChange(property, oldValue, newValue)
    }
    private val forecastEnabledDelegate = Delegates.observable(false) { property, oldValue, newValue ->
        invalidateOnChange(property, oldValue, newValue)
    }
    /**
     * Acts only when the value really flips: becoming true resets the
     * temperatureNotificationMissing offer to delta 2 and count 0, and becoming false logs a
     * recovery event; both paths then invalidate this node.
     */
    private val systemBlockedDelegate = Delegates.observable(false) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            if (newValue) {
                OfferPrefs.resetOffer("temperatureNotificationMissing")
            } else {
                Analytics.logEvent("temperature_notification_recovered", null)
            }
            NotificationOptions.invalidate()
        }
    }
    private val landscapeEnabledDelegate = Delegates.observable(true) { property, oldValue, newValue ->
        invalidateOnChange(property, oldValue, newValue)
    }

    @JvmStatic
    var isOngoingNotificationEnabled by ongoingEnabledDelegate
    @JvmStatic
    var isOnLockScreenEnabled by lockScreenEnabledDelegate
    @JvmStatic
    var isForecastEnabled by forecastEnabledDelegate
    @JvmStatic
    var isOngoingNotificationSystemBlocked by systemBlockedDelegate
    @JvmStatic
    var isLandscapeNotificationsEnabled by landscapeEnabledDelegate

    @JvmField
    var theme: String = "default"

    private fun isTrialLicense(): Boolean {
        val licenseManager = YoModel.licenseManager
        // && binds tighter than ||, so this is (free and trial) or forceTrial, and a forced trial
        // wins even for a paid license.
        return licenseManager.isFree() && licenseManager.isTrial() || BuildFlags.forceTrial
    }

    override fun doReadJson(json: JsonObject) {
        isOngoingNotificationEnabled = JsonTools.getBoolean(json, "enable", true)
        isOnLockScreenEnabled = JsonTools.getBoolean(json, "enableOnLockScreen", true)
        // A missing enableForecast key falls back to the license check, so free trial licenses
        // start with the forecast on.
        isForecastEnabled = JsonTools.getBoolean(json, "enableForecast", isTrialLicense())
        // This assignment fires the system-blocked observer, so loading a stored true over a
        // current false resets the offer during the read.
        isOngoingNotificationSystemBlocked = JsonTools.getBoolean(json, "systemBlocked", false)
        isLandscapeNotificationsEnabled = JsonTools.getBoolean(json, "enableLandscapeNotifications", true)
        theme = readTheme(json)
    }

    /**
     * Each key must match the one read in doReadJson; only the order of the puts differs from the
     * read order.
     */
    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonTools.putBoolean(parent, "enable", isOngoingNotificationEnabled)
        JsonTools.putBoolean(parent, "enableOnLockScreen", isOnLockScreenEnabled)
        JsonTools.putBoolean(parent, "enableForecast", isForecastEnabled)
        JsonTools.putBoolean(parent, "enableLandscapeNotifications", isLandscapeNotificationsEnabled)
        JsonTools.putBoolean(parent, "systemBlocked", isOngoingNotificationSystemBlocked)
        JsonTools.putString(parent, "theme", theme)
    }

    fun readTheme(json: JsonObject): String {
        val defaultTheme = "default"
        var theme = JsonTools.getString(json, "theme", null)
        val manufacturer = Build.MANUFACTURER
        var patch = false
        // The MODEL checks are case-sensitive: a Huawei model "Y6" or "Nexus 6P" is not patched,
        // while "P30" is.
        if (manufacturer.contains("Huawei", ignoreCase = true) &&
            (!Build.MODEL.contains("Nexus") && !Build.MODEL.contains("Y"))
        ) {
            patch = true
        }
        // On these devices a missing theme falls back to "day"
        if ((SdkFlags.legacySdk && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ||
            patch ||
            Build.MANUFACTURER.contains("Letv", ignoreCase = true) ||
            Build.MANUFACTURER.contains("Coolpad", ignoreCase = true) ||
            Build.MANUFACTURER.contains("asus", ignoreCase = true) ||
            Build.MANUFACTURER.contains("LeMobile", ignoreCase = true) ||
            Build.MANUFACTURER.contains("nubia", ignoreCase = true)
        ) {
            // Only a missing theme falls back to "day"; a stored theme is kept.
            if (theme == null) {
                theme = "day"
            }
        }
        // From Android Q (SDK 29) on, any stored or fallback theme is overridden, e.g. a stored
        // "day" on SDK 30 returns "default".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            theme = "default"
        }
        // Null reaches this point only below SDK 29, on devices outside the fallback list, when
        // the key is missing.
        return theme ?: defaultTheme
    }

    @JvmField
    val temperature = TemperatureOptions()
    @JvmField
    val temperatureLeap = TemperatureLeapOptions()
    @JvmField
    val rain = RainOptions()

    /**
     * Object initializers run in textual order, so the three child vals above are already built
     * here; moving this block above them would add null nodes.
     */
    init {
        addChild(temperature)
        addChild(temperatureLeap)
        addChild(rain)
    }

    /**
     * This node stores its flag under "enable", while the leap and rain nodes use "enabled"; each
     * node's read and write must keep its own key.
     */
    class TemperatureOptions : OptionsNode("temperature") {
        private val enabledDelegate = Delegates.observable(true) { property, oldValue, newValue ->
            invalidateOnChange(property, oldValue, newValue)
        }
        var isEnabled by enabledDelegate

        override fun doReadJson(json: JsonObject) {
            isEnabled = JsonTools.getBoolean(json, "enable", true)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonTools.putBoolean(parent, "enable", isEnabled)
        }

        companion object
    }

    class TemperatureLeapOptions : OptionsNode("temperature_leap") {
        private val enabledDelegate = Delegates.observable(true) { property, oldValue, newValue ->
            invalidateOnChange(property, oldValue, newValue)
        }
        var isEnabled by enabledDelegate

        override fun doReadJson(json: JsonObject) {
            isEnabled = JsonTools.getBoolean(json, "enabled", true)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonTools.putBoolean(parent, "enabled", isEnabled)
        }

        companion object
    }

    class RainOptions : OptionsNode("rain") {
        private val enabledDelegate = Delegates.observable(true) { property, oldValue, newValue ->
            invalidateOnChange(property, oldValue, newValue)
        }
        var isEnabled by enabledDelegate

        override fun doReadJson(json: JsonObject) {
            isEnabled = JsonTools.getBoolean(json, "enabled", true)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonTools.putBoolean(parent, "enabled", isEnabled)
        }

        companion object
    }
}
