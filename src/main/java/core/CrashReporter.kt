package core

/**
 * Stand-in for the crash-report service, which is not part of this build: it logs each report
 * with the parameters set so far.
 */
class CrashReporter {
    /**
     * Insertion order is kept, so a report lists params in the order first set. Setting a key
     * again replaces its value.
     */
    private val params = LinkedHashMap<String, String>()

    fun setParam(key: String, value: String) {
        params[key] = value
    }

    fun report(e: Throwable) {
        Trace.log("CrashReporter", "non-fatal " + Trace.formatError(e) + ", params=" + params)
    }

    companion object {
        @JvmField
        val shared = CrashReporter()
    }
}
