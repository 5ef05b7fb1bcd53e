/*
 * Every put and remove goes through change(), which applies the edit and then dispatches one
 * DeltaEvent naming that id. Keys are normalized, then stripped of the gn prefix, so several
 * spellings of one GeoNames id reach the same entry.
 */
package yo.lib.mp.model.location

import core.EventBus
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The stored locations, keyed by id without the "gn:" prefix. Every change is sent through
 * onChange as a DeltaEvent holding a [Delta].
 */
object LocationInfoCollection {
    val map = LinkedHashMap<String, LocationInfo>()
    val onChange = Signal<Event>()
    /**
     * Off by default; when enabled, each change first calls the event bus thread check.
     */
    private var isMainThreadProtectionEnabled = false

    fun setMainThreadProtectionEnabled(value: Boolean) {
        isMainThreadProtectionEnabled = value
    }

    /**
     * e.g. "2640729" normalizes to "gn:2640729" and strips back to "2640729"; "gn:2640729" strips
     * to the same key; "x:5" stays "x:5".
     */
    private fun key(id: String): String = LocationId.stripGn(LocationId.normalizeId(id))

    fun getOrNull(id: String): LocationInfo? = map[key(id)]

    /**
     * The info needs an id; a null id fails checkNotNull with IllegalStateException before any
     * change or event.
     */
    fun put(info: LocationInfo, delta: LocationInfoDelta = LocationInfoDelta(checkNotNull(info.id))) {
        change(delta) { map[key(checkNotNull(info.id))] = info }
    }

    fun remove(info: LocationInfo) {
        val id = checkNotNull(info.id)
        // An event is sent even when no entry had that key.
        change(LocationInfoDelta(id)) { map.remove(key(id)) }
    }

    private fun change(delta: LocationInfoDelta, block: () -> Unit) {
        if (isMainThreadProtectionEnabled) EventBus.getInstance().checkThread()
        block()
        // Dispatched after the edit, so listeners see the map already changed.
        onChange.dispatch(DeltaEvent(Delta(listOf(delta))))
    }

    class Delta(val infoDeltas: List<LocationInfoDelta>) {
        override fun toString(): String = infoDeltas.joinToString("\n")
    }
}
