package rs.lib.mp.event

/**
 * Change event carrying what changed; the sender decides the delta's type.
 */
class DeltaEvent(val delta: Any?) : Event("change")
