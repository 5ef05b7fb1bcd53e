package rs.lib.mp.task

import core.EventBus
import rs.lib.mp.RsError
import kotlin.concurrent.thread

/**
 * Runs doRun() on a worker thread and finishes on the main thread; an exception thrown by doRun()
 * finishes the task with an error.
 */
abstract class BackgroundTask : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        // A daemon thread does not keep the process alive.
        thread(isDaemon = true, name = javaClass.simpleName) {
            var failure: Exception? = null
            try {
                doRun()
            } catch (e: Exception) {
                failure = e
            }
            // The task always finishes on the main thread, after doRun() has returned or thrown.
            EventBus.getInstance().post {
                if (failure == null) done() else errorFinish(RsError("error", failure.toString()))
            }
        }
    }
}
