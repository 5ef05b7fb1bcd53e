package platform

import android.os.Handler
import android.os.Looper
import rs.lib.mp.RsError

/**
 * The process environment: the UI thread's dispatcher, a start error if the environment failed,
 * and the feature the process runs for (null for the whole app).
 */
class AppEnvironment private constructor() {
    private val ui = Dispatcher()

    fun getUi(): Dispatcher = ui

    /**
     * Tests the thread by looper, the same way EventBus.isMainThread() does.
     */
    fun isMainThread(): Boolean = ui.isStarted()

    class Dispatcher {
        private val handler = Handler(Looper.getMainLooper())

        /**
         * True when the caller already runs on the dispatcher's thread.
         */
        fun isStarted(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        /**
         * Runs fn at once when already on the dispatcher's thread, otherwise on its next turn.
         */
        fun post(fn: () -> Unit) {
            // On the main thread fn finishes before post returns, unlike EventBus.post, which
            // always waits a turn.
            if (isStarted()) fn() else handler.post { fn() }
        }

        fun checkLock() {
            // No lock is taken. This only checks that the caller is on the main looper's thread.
            check(isStarted()) { "UI thread lock not held, thread=" + Thread.currentThread().name }
        }
    }

    companion object {
        private val instance = AppEnvironment()

        /**
         * Null means the environment started without error.
         */
        @JvmField
        var error: RsError? = null

        @JvmField
        var feature: String? = null

        @JvmStatic
        fun getInstance(): AppEnvironment = instance
    }
}
