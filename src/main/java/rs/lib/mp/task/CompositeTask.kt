package rs.lib.mp.task

import core.EventBus
import rs.lib.mp.RsError

/**
 * Runs its children and finishes when all of them have. Children added with the group
 * "successive" run one after another in the order added; the others start together. A child added
 * while running is started on the main thread's next turn, so the caller can still set its finish
 * callback. A failed critical child fails the composite.
 */
open class CompositeTask : Task() {
    val children = ArrayList<Task>()
    private val parallel = ArrayList<Task>()
    private val successive = ArrayList<Task>()
    private val critical = HashSet<Task>()
    private var childError: RsError? = null
    private var running = false
    private var launching = false
    private var launchPosted = false

    fun add(task: Task, isCritical: Boolean = false, group: String? = null) {
        children.add(task)
        task.parent = this
        if (isCritical) critical.add(task)
        if (group == SUCCESSIVE) successive.add(task) else parallel.add(task)
        // Only one launch is posted, however many children are added in the same turn.
        if (running && !launchPosted) {
            launchPosted = true
            EventBus.getInstance().post {
                launchPosted = false
                launch()
            }
        }
    }

    protected open fun doChildFinish(childTask: Task) {
    }

    override fun doStart() {
        running = true
        launch()
    }

    private fun launch() {
        if (isFinished) return
        launching = true
        while (parallel.isNotEmpty()) {
            // A child that finishes inside start() reaches onChildFinish. The launching flag stops
            // that from starting launch again.
            parallel.removeAt(0).start()
        }
        while (successive.isNotEmpty()) {
            val next = successive[0]
            next.start()
            // Stops at the first successive child still running. Its finish calls launch again,
            // which starts the next one.
            if (!next.isFinished) break
            // A child is removed only after it has finished, so it is never started twice.
            successive.removeAt(0)
        }
        launching = false
        checkComplete()
    }

    internal fun onChildFinish(child: Task) {
        val error = child.error
        // Only the first critical failure is kept. Failures of non-critical children never fail
        // the composite.
        if (error != null && critical.contains(child) && childError == null) {
            childError = error
        }
        doChildFinish(child)
        if (!launching && running) launch()
    }

    private fun checkComplete() {
        // launchPosted holds back completion until the children added this turn have started.
        if (!running || isFinished || launchPosted) return
        if (children.any { !it.isFinished }) return
        running = false
        val error = childError
        if (error != null) errorFinish(error) else done()
    }

    companion object {
        const val SUCCESSIVE = "successive"
    }
}
