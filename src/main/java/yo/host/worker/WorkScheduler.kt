package yo.host.worker

import android.content.Context
import android.os.Handler

/**
 * Runs scheduled work on the main thread: first on the turn after both the scheduler is started
 * and the work is scheduled, then once every period.
 */
object WorkScheduler {
    private var handler: Handler? = null
    /**
     * Work scheduled before start() waits here with its period.
     */
    private val waiting = ArrayList<Pair<Long, () -> Unit>>()

    fun start(context: Context) {
        val handler = Handler(context.mainLooper)
        this.handler = handler
        for ((periodMs, work) in waiting) {
            run(handler, periodMs, work)
        }
        // Cleared after posting, so a later start() does not post the same work twice.
        waiting.clear()
    }

    fun schedule(periodMs: Long, work: () -> Unit) {
        val handler = handler
        if (handler == null) waiting.add(periodMs to work) else run(handler, periodMs, work)
    }

    private fun run(handler: Handler, periodMs: Long, work: () -> Unit) {
        handler.post(object : Runnable {
            override fun run() {
                work()
                // Reposted after each run, so the period counts from the end of the work.
                handler.postDelayed(this, periodMs)
            }
        })
    }
}
