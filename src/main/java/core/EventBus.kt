package core

import android.os.Handler
import android.os.Looper
import rs.lib.mp.thread.DeferredAction

/**
 * The main thread's bus: posts work to it, checks that callers are on it and runs the deferred
 * actions that were invalidated.
 */
class EventBus private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val pending = ArrayList<DeferredAction>()

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    fun checkThread() {
        check(isMainThread()) { "Not the main thread, thread=" + Thread.currentThread().name }
    }

    fun post(fn: () -> Unit) {
        handler.post { fn() }
    }

    /**
     * The action runs on the next turn unless validate() or its apply() runs it first.
     */
    fun defer(action: DeferredAction) {
        pending.add(action)
        // Each defer posts its own validate. Once pending is empty, the later ones find nothing to
        // do.
        post { validate() }
    }

    fun validate() {
        while (pending.isNotEmpty()) {
            // Removing before apply lets an action defer another, which this same loop then runs.
            pending.removeAt(0).apply()
        }
    }

    companion object {
        private val shared = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = shared
    }
}
