/*
 * Moves app settings between the options JSON and the runtime objects that use them. load() reads
 * landscapes, unit system, widgets, weather and license in that order, and
 * LocationModel.initialize() calls it. setUp() makes the options writable and registers listeners:
 * weather changes are written immediately, widget changes only invalidate the options, and units
 * and widgets are serialized by save() from the before-save hook. Values pass between the
 * org.json-based helper and the kotlinx-based helper by printing to a string and parsing it again.
 */
package app.startup

import core.EventBus
import core.Trace
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.json.JSONException
import org.json.JSONObject
import platform.Log
import rs.lib.json.JsonUtil as JsonHelper
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonUtil as MpJsonHelper
import setup.DataInit
import text.StringUtils
import units.UnitSystems
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.weather.WeatherManager

class OptionsStore(private val model: LocationModel) {
    /**
     * Attached to Options.read.onBeforeSave in setUp(), so units and widgets are written into the
     * options right before each save.
     */
    private val locationsListener =  object : EventListener<Event> {
        override fun onEvent (e: Event?) {
            save()
        }
    }

    private val weatherListener = WeatherWriteListener()

    /**
     * Only invalidates; saveWidgets() produces the widget JSON during the following save.
     */
    private val widgetsListener = object : EventListener<Any> {
        override fun onEvent(e: Any?) {
            Options.write.invalidate()
        }
    }

    /**
     * Runs after each location collection change. When the read options contain a "locations"
     * node, that node is removed from the write options and they are invalidated.
     */
    fun handleLocationsUpdate() {
        if (JsonHelper.findNode(Options.read.json, "locations") != null ) {
            Log.debug("Options", "handleLocationInfosUpdate: dropping locations node")
            JsonHelper.remove(Options.write.json, "locations")
            Options.write.invalidate()
        }
    }

    /**
     * A JSONException stops the remaining loads and is rethrown unchecked, so it propagates out of
     * LocationModel.initialize().
     */
    fun load() {
        try {
            YoModel.landscapeManager.readJson()
            loadUnitSystem()
            loadWidgets()
            loadWeather()
            loadLicense()
        }
        catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Modifications and main-thread protection are enabled before any listener is added.
     */
    fun setUp() {
        DataInit.beforeSetUp()
        val options = Options.read
        options.enableModifications()
        options.enableMainThreadProtection()
        // listen to weather changes and write to options JSON
        WeatherManager.onChange.add(weatherListener)
        // widget changes invalidate the options; saveWidgets() writes them just before each save
        model.widgets.changeNotifier.add(widgetsListener)
        // Units and widgets are written into the options just before each save, so units are not
        // saved on every change.
        Options.read.onBeforeSave.add(locationsListener)
    }

    /**
     * A JSONException is logged, not thrown. If saveUnitSystem() fails, saveWidgets() is skipped
     * for that save.
     */
    fun save() {
        try {
            saveUnitSystem()
            saveWidgets()
        }
        catch (e: JSONException) {
            Log.error(Trace.formatError(e))
        }
    }

    private fun loadLicense() {
        val optionsJson = Options.read.json
        val licenseNode = JsonHelper.findObject(optionsJson, "license")
        val licenseJson = JsonHelper.nodeToString(licenseNode)
        // Without a parsable license object, the license manager is left untouched.
        var json = MpJsonHelper.parseObjectOrNull(licenseJson)
        if (json != null) YoModel.licenseManager.readJson(json)
    }

    /**
     * The id comes from the stored "selected" value, else from the default id, and an unknown id
     * falls back to "us". For example, {"selected":"xyz"} logs an error and selects "us", which
     * also skips the custom branch. {"selected":"custom"} without customUnitSystem logs an error
     * and keeps the custom system's current values.
     */
    private fun loadUnitSystem() {
        var options = Options.read
        var systemId: String? = null
        val unitSystemNode = JsonHelper.findNode(options.json, "unitSystem")

        val unitSystemText = JsonHelper.nodeToString(unitSystemNode)
        var unitSystemJson: JsonElement? = null
        if (unitSystemText != null) {
            unitSystemJson = MpJsonHelper.parse(unitSystemText)
            systemId = MpJsonHelper.getString(unitSystemJson, "selected")
        }

        if (systemId == null) {
            systemId = UnitSystems.getDefaultId()
        }
        var unitSystem = UnitSystems.get(systemId) ?: run {
            Log.error("Unexpected unit system, id=$systemId")
            systemId = "us"
            // Throws IllegalStateException if "us" itself is not registered.
            checkNotNull(UnitSystems.get("us"))
        }

        if (systemId == "custom" && unitSystemJson != null) {
            val custom = MpJsonHelper.findObject(unitSystemJson, "customUnitSystem")
            if (custom == null) {
                Log.error("customUnitSystem node missing")
            }
            else {
                unitSystem.readJson(custom)
                unitSystem.update()
            }
        }
        // The selection is posted to the EventBus as a callable instead of being applied directly
        // here.
        EventBus.getInstance().post(UnitSystemApplier(systemId))
    }

    private fun loadWeather() {
        val optionsJson = Options.read.json
        val weatherNode = JsonHelper.findObject(optionsJson, "weather")
        val weatherText = JsonHelper.nodeToString(weatherNode)
        if (weatherText != null) {
            // The parsed weather text must be a JSON object, or the !! throws.
            val weatherJson = MpJsonHelper.asObject(MpJsonHelper.parse(weatherText))!!
            WeatherManager.readJson(weatherJson)
        }
    }

    private fun loadWidgets() {
        val optionsJson = Options.read.json
        val widgetsObject = JsonHelper.findObject(optionsJson, "widgets")
        model.widgets.loadFromJson(widgetsObject)
    }

    /**
     * Builds {"selected": id}, plus a customUnitSystem object filled by writeJson for the custom
     * system. It then replaces the unitSystem node through a string round trip into org.json.
     */
    private fun saveUnitSystem() {
        var selected: MutableMap<String, JsonElement> = LinkedHashMap<String, JsonElement>()
        val unitSystem = UnitSystems.getSelected()
        val systemId = unitSystem.id
        MpJsonHelper.putString(selected, "selected", systemId)
        if (StringUtils.equals(systemId, "custom")) {
            var custom = LinkedHashMap<String, JsonElement>()
            selected.put("customUnitSystem", JsonObject(custom))
            unitSystem.writeJson(custom)
        }

        val unitSystemText = MpJsonHelper.toJsonString(JsonObject(selected))
        val unitSystemJson = JsonHelper.parseObject(unitSystemText)

        val options = Options.write
        val optionsJson = options.json
        JsonHelper.remove(optionsJson, "unitSystem")
        JsonHelper.setObject(optionsJson, "unitSystem", unitSystemJson)
    }

    private fun saveWidgets() {
        val options = Options.write
        val widgetManager = model.widgets
        val optionsJson = options.json
        JsonHelper.remove(optionsJson, "widgets")
        // The empty object is attached first and filled by saveToJson afterwards; org.json keeps
        // the reference, so the filled content is what ends up under "widgets".
        val jsonObject = JSONObject()
        optionsJson.put("widgets", jsonObject)

        widgetManager.saveToJson(jsonObject)
    }

    /**
     * Function object posted by loadUnitSystem(); when invoked, it selects the stored id.
     */
    private class UnitSystemApplier(
        private val unitSystemId: String?
    ) : () -> Unit {
        override fun invoke() {
            UnitSystems.select(unitSystemId)
        }
    }

    /**
     * Serializes the whole weather state on every weather change, replaces the "weather" node and
     * invalidates the options.
     */
    class WeatherWriteListener : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val map = LinkedHashMap<String, JsonElement>()
            WeatherManager.writeJson(map)
            val jsonText = MpJsonHelper.toJsonString(JsonObject(map))
            val weatherJson = JsonHelper.parseObject(jsonText)

            val options = Options.write
            JsonHelper.setObject(options.json, "weather", weatherJson)
            options.invalidate()
        }
    }
}
