/*
 * The event a task sends when it finishes, with target set to the task that finished.
 */
package rs.lib.mp.task

import rs.lib.mp.event.Event

class TaskEvent(type: String) : Event(type) {
    var target: Task? = null

    companion object {
        const val LAUNCH = "launch"
        const val FINISH = "finish"

        fun launchType(): String = LAUNCH
    }
}
