/*
 * Holds widget appearance settings together with location records that are kept both in a list and
 * in a SparseArray keyed by widget id. addInfo and removeInfo change both collections and set a
 * dirty flag, and a later flushChanges turns that flag into one changeNotifier dispatch.
 * loadFromJson and saveToJson map the state to and from one JSON object, and loading dispatches
 * directly. clone builds a copy with new collections.
 */
package yo.widget

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.SparseArray

import d6.ThemeUtils

import rs.lib.mp.event.Signal

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import rs.lib.json.JsonUtil

import text.StringUtils

import vg.LocationRecord
import vg.ThemeParser

class WidgetSettings : Cloneable {
    @JvmField
    var changeNotifier: Signal<Any> = Signal()
    @JvmField
    var boldFont = false

    /**
     * code is the integer stored under "theme"; ThemeParser.fromCode maps it back when loading.
     */
    enum class WidgetTheme(@JvmField val code: Int) {
        THEME_LIGHT(0),
        THEME_DARK(1),
        THEME_CUSTOM(2),
        THEME_DARK_COLOR(3),
        THEME_DEVICE(4)
    }

    /**
     * Records in insertion order, saved as the "widget" array; idToInfo indexes the same records
     * by id, so both must change together.
     */
    private var widgetInfos = ArrayList<LocationRecord>()
    private var idToInfo = SparseArray<LocationRecord>()

    /**
     * One of [WidgetTheme].
     */
    @JvmField
    var theme: WidgetTheme = defaultTheme()

    @JvmField
    var backgroundColor = 0xff02192e.toInt()
    @JvmField
    var textColor = Color.WHITE

    /**
     * Set by markDirty and cleared by flushChanges; it decides whether flushChanges dispatches.
     */
    private var dirty = false
    @JvmField
    var showControls = true
    @JvmField
    var roundedCorners = true

    /**
     * Set when a widget info is added, persisted as "wasCreated".
     */
    private var created = false

    /**
     * Background alpha, defaults to 0.4.
     */
    private var backgroundAlpha = 0.4f

    private var iconSet = "shape"

    fun addInfo(info: LocationRecord) {
        widgetInfos.add(info)
        // add to map
        idToInfo.put(info.id, info)
        // Records that a widget was ever added; removeInfo leaves it set.
        created = true
        markDirty()
    }

    /**
     * Coalesces mutations: after several addInfo or removeInfo calls, one call dispatches null and
     * clears the flag, and a repeated call returns early.
     */
    fun flushChanges() {
        if (!dirty) {
            return
        }
        dirty = false
        changeNotifier.dispatch(null)
    }

    public override fun clone(): Any {
        // changeNotifier is not copied, so the clone starts with its own Signal and no listeners.
        val result = WidgetSettings()
        // New containers, so adding or removing widgets on the copy leaves this instance
        // unchanged, while the LocationRecord objects are shared.
        result.widgetInfos = ArrayList(getWidgetInfos())
        result.idToInfo = idToInfo.clone()
        result.backgroundAlpha = backgroundAlpha
        result.iconSet = iconSet
        result.created = created
        result.dirty = dirty
        result.showControls = showControls
        result.textColor = textColor
        result.backgroundColor = backgroundColor
        result.theme = theme
        result.roundedCorners = roundedCorners
        result.boldFont = boldFont
        return result
    }

    fun getInfo(id: Int): LocationRecord? {
        return idToInfo.get(id)
    }

    fun getBackgroundAlpha(): Float {
        return backgroundAlpha
    }

    fun getIconSet(): String {
        return iconSet
    }

    fun getWidgetInfos(): List<LocationRecord> {
        return widgetInfos
    }

    fun markDirty() {
        dirty = true
    }

    fun resolveIconSet(context: Context): String {
        // The device theme picks "shape" icons on a dark system and "color" otherwise, ignoring
        // the stored iconSet.
        return if (theme == WidgetTheme.THEME_DEVICE) {
            if (ThemeUtils.isDarkTheme(context)) "shape" else "color"
        } else {
            getIconSet()
        }
    }

    @Throws(JSONException::class)
    fun loadFromJson(jobject: JSONObject?) {
        if (jobject == null) {
            return
        }
        // Colors are read only together with the theme; without a "theme" key, the current theme
        // and colors are kept.
        if (jobject.has("theme")) {
            val themeCode = JsonUtil.getInt(jobject, "theme", defaultTheme().code)
            theme = ThemeParser.fromCode(themeCode)
            textColor = JsonUtil.getInt(jobject, "textColor")
            backgroundColor = JsonUtil.getInt(jobject, "backgroundColor")
        }
        created = JsonUtil.getBoolean(jobject, "wasCreated", false)
        // Reset before the optional key, so an absent key restores 0.4 instead of keeping the
        // current value.
        backgroundAlpha = 0.40f
        if (jobject.has("backgroundAlpha")) {
            backgroundAlpha = JsonUtil.getFloat(jobject, "backgroundAlpha", 0.4f)
        }
        if (jobject.has("iconSet")) {
            iconSet = JsonUtil.getString(jobject, "iconSet", "shape")
        }
        if (jobject.has("showControls")) {
            showControls = JsonUtil.getBoolean(jobject, "showControls", true)
        }
        boldFont = JsonUtil.getBoolean(jobject, "boldFont", false)
        // Without a "widget" array the method returns here, so roundedCorners is not read and no
        // change is dispatched.
        val array = JsonUtil.getArray(jobject, "widget", false)
            ?: return

        // Records are appended to the existing collections; a repeated id replaces its map entry
        // while the list gains another entry.
        for (i in 0 until array.length()) {
            val info = LocationRecord.fromJson(array.getJSONObject(i))
            idToInfo.put(info.id, info)
            widgetInfos.add(info)
        }
        if (jobject.has("roundedCorners")) {
            roundedCorners = JsonUtil.getBoolean(jobject, "roundedCorners", true)
        }
        changeNotifier.dispatch(null)
    }

    fun removeInfo(id: Int) {
        // For an unknown id, get returns null and neither collection changes, yet markDirty still
        // runs.
        val info = idToInfo.get(id)
        widgetInfos.remove(info)
        idToInfo.remove(id)
        markDirty()
    }

    fun setBackgroundAlpha(value: Float) {
        if (this.backgroundAlpha == value) {
            return
        }
        this.backgroundAlpha = value
    }

    fun setIconSet(iconSet: String) {
        if (StringUtils.equals(this.iconSet, iconSet)) return
        this.iconSet = iconSet
    }

    @Throws(JSONException::class)
    fun saveToJson(jobject: JSONObject) {
        JsonUtil.setInt(jobject, "theme", theme.code)
        JsonUtil.setInt(jobject, "textColor", textColor)

        JsonUtil.setInt(jobject, "backgroundColor", backgroundColor)
        JsonUtil.setBoolean(jobject, "wasCreated", created)
        JsonUtil.setFloat(jobject, "backgroundAlpha", backgroundAlpha)
        JsonUtil.setString(jobject, "iconSet", iconSet)
        JsonUtil.setBoolean(jobject, "showControls", showControls)
        JsonUtil.setBoolean(jobject, "roundedCorners", roundedCorners)
        JsonUtil.setBoolean(jobject, "boldFont", boldFont)
        val array = JSONArray()
        jobject.put("widget", array)

        // Written in list order, so loading restores the insertion order.
        for (i in widgetInfos.indices) {
            val info = widgetInfos[i]
            val wobject = JSONObject()
            info.writeJson(wobject)
            array.put(wobject)
        }
    }

    /**
     * Device theme on API 31 and newer, dark theme otherwise.
     */
    private fun defaultTheme(): WidgetTheme {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) WidgetTheme.THEME_DEVICE else WidgetTheme.THEME_DARK
    }
}
