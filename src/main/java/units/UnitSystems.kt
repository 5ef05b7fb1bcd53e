/*
 * Holds the preset unit systems by id and the selected one, which starts as the system for the
 * device's country; get and select look ids up in the same map.
 */
package units

import java.util.Locale

object UnitSystems {
    val METRIC = mapOf("temperature" to "c", "wind" to "mps", "pressure" to "hpa", "distance" to "km")
    private val US = mapOf("temperature" to "f", "wind" to "mph", "pressure" to "inhg", "distance" to "mile")
    private val UK = mapOf("temperature" to "c", "wind" to "mph", "pressure" to "mb", "distance" to "mile")

    /**
     * custom starts from the metric units but gets its own map, since UnitSystem copies the map it
     * is given, so editing custom leaves metric unchanged.
     */
    private val systems = linkedMapOf(
        "metric" to UnitSystem("metric", METRIC),
        "us" to UnitSystem("us", US),
        "uk" to UnitSystem("uk", UK),
        "custom" to UnitSystem("custom", METRIC)
    )
    /**
     * Chosen once, when the object initializes; a later change of the device locale doesn't change
     * it.
     */
    private var selected: UnitSystem = systems.getValue(getDefaultId())

    /**
     * "us" in the countries that use US units, "uk" in Britain, "metric" elsewhere.
     */
    fun getDefaultId(): String = when (Locale.getDefault().country) {
        "US", "LR", "MM" -> "us"
        "GB" -> "uk"
        else -> "metric"
    }

    fun get(id: String?): UnitSystem? = systems[id]

    fun getSelected(): UnitSystem = selected

    /**
     * An unknown id keeps the current selection.
     */
    fun select(id: String?) {
        // e.g. select("uk") switches to the UK system, while select(null) or select("si") return
        // before assigning.
        selected = get(id) ?: return
    }
}
