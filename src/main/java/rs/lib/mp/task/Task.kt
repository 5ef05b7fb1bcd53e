package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * A unit of work: start() runs doInit() then doStart(); the work ends with done() or
 * errorFinish(), which call doFinish(), the finish callback, the finish signal and the parent, in
 * that order.
 */
open class Task {
    internal var parent: CompositeTask? = null

    var isStarted = false
        private set
    var isFinished = false
        private set
    var error: RsError? = null
        private set
    private var cancellable = true

    var onFinishCallback: Callback? = null
    val onFinishSignal = Signal<Event>()

    fun setCancellable(value: Boolean) {
        cancellable = value
    }

    fun start() {
        // A second start() does nothing.
        if (isStarted) return
        isStarted = true
        doInit()
        // doInit() may finish the task itself, for example with errorFinish(); doStart() is then
        // skipped.
        if (!isFinished) {
            doStart()
        }
    }

    protected open fun doInit() {
    }

    protected open fun doStart() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    fun done() {
        finish()
    }

    fun errorFinish(error: RsError) {
        this.error = error
        finish()
    }

    private fun finish() {
        if (isFinished) return
        // Set before anyone is notified, so a listener that calls done() again returns at once.
        isFinished = true
        val e = TaskEvent(TaskEvent.FINISH)
        e.target = this
        doFinish(e)
        onFinishCallback?.onFinish(e)
        onFinishSignal.dispatch(e)
        // The parent is told last, after this task's own callback and signal listeners have run.
        parent?.onChildFinish(this)
    }

    abstract class Callback {
        abstract fun onFinish(event: TaskEvent)
    }
}
