package rs.lib.mp.event

/**
 * Base of everything sent through a [Signal]; type tells listeners what happened.
 */
open class Event(val type: String)
