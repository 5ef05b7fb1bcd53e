package s9

/**
 * Stand-in for the remote feature configuration, which is not part of this build: a feature is on
 * when its name is in [enabled], and ads are allowed unless [isAdsAllowed] is cleared.
 */
class FeatureFlags {
    /**
     * Names are matched exactly; the set starts empty, so every feature starts off.
     */
    val enabled = HashSet<String>()
    var isAdsAllowed = true

    fun isEnabled(name: String): Boolean = enabled.contains(name)
}
