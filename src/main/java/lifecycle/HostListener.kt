package lifecycle

/**
 * Told of the host's activity callbacks.
 */
abstract class HostListener {
    /**
     * Empty by default, so listeners override only what they need.
     */
    open fun onActivityResumed() {
    }
}
