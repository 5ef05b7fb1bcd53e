package core

/**
 * Stand-in for the analytics service, which is not part of this build: events are logged.
 */
object Analytics {
    /**
     * Params are formatted with toString, so null shows as "null".
     */
    @JvmStatic
    fun logEvent(name: String, params: Any?) {
        Trace.log("Analytics", "event $name, params=$params")
    }
}
