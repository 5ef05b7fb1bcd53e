/*
 * Callback for events of type T; the event may be null.
 */
package rs.lib.mp.event

interface EventListener<T> {
    fun onEvent(e: T?)
}
