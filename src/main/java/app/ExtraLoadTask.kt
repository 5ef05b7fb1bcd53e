package app

import rs.lib.mp.task.RunnableTask
import yo.lib.mp.model.options.GeneralSettings
import java.util.UUID

/**
 * Gives the install its client id on the first start.
 */
class ExtraLoadTask : RunnableTask() {
    override fun doRun() {
        // Only an empty id is replaced, so an existing client id is kept.
        if (GeneralSettings.clientId.isEmpty()) {
            GeneralSettings.clientId = UUID.randomUUID().toString()
        }
    }
}
