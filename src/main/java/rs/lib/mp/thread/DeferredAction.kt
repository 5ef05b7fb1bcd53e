package rs.lib.mp.thread

import core.EventBus
import n6.ValidateAction

/**
 * Runs its action once for any number of invalidate() calls: on the main thread's next turn,
 * when apply() is called, or when the event bus validates.
 */
class DeferredAction(private val action: ValidateAction, val name: String) {
    var isPending = false
        private set

    fun invalidate() {
        // Further calls before apply() return here, so the action is deferred only once.
        if (isPending) return
        isPending = true
        EventBus.getInstance().defer(this)
    }

    fun apply() {
        if (!isPending) return
        // Cleared before the action runs, so the action may invalidate again and be deferred anew.
        isPending = false
        action.run()
    }
}
