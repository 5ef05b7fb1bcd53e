package rs.lib.mp.task

/**
 * Runs doRun() on the calling thread when started and finishes right after it.
 */
abstract class RunnableTask : Task() {
    protected abstract fun doRun()

    /**
     * done() follows doRun() directly, so the task is finished when start() returns; an exception
     * from doRun() skips done().
     */
    override fun doStart() {
        doRun()
        done()
    }
}
