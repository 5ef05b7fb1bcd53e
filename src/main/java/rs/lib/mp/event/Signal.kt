package rs.lib.mp.event

/**
 * Ordered list of listeners; a listener added or removed during dispatch takes effect on the next
 * dispatch.
 */
class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        // A listener already present is not added again, so it runs once per dispatch.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun dispatch(e: T?) {
        for (listener in ArrayList(listeners)) {
            listener.onEvent(e)
        }
    }
}
