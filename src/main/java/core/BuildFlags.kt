package core

/**
 * Build switches with a release build's values. jsonOptions is on, so a loaded options file is
 * read into the option tree.
 */
object BuildFlags {
    /**
     * These are plain vars, so any code can switch them at run time, and readers see the current
     * value.
     */
    @JvmField
    var isDebug = false
    @JvmField
    var isBeta = false
    @JvmField
    var isQuiet = false
    @JvmField
    var isSilent = false
    @JvmField
    var forceTrial = false
    @JvmField
    var failFast = false
    @JvmField
    var isParallaxDisabled = false
    @JvmField
    var showClientId = false
    @JvmField
    var debugFeatures = false
    @JvmField
    var debugChecks = false
    @JvmField
    var jsonOptions = true
}
