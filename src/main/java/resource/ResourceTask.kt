/*
 * Wraps the resource manager's load as a runnable task step.
 */
package resource

import rs.lib.mp.task.RunnableTask

class ResourceTask(private val manager: ResourceManager) : RunnableTask() {
    override fun doRun() {
        manager.load()
    }
}
