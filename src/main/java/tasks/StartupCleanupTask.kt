package tasks

import app.AppContainer
import rs.lib.mp.task.RunnableTask
import time.DateUtils
import yo.lib.mp.model.options.GeneralSettings

/**
 * Once a day at start, purges the locations that nothing uses. The purge runs when the model is
 * attached, since the model initializes after this task.
 */
class StartupCleanupTask : RunnableTask() {
    /**
     * Read at construction; doRun() does not check it, so whoever runs the task decides.
     */
    val need = DateUtils.nowMillis() >= GeneralSettings.nextFilesPurgeGmt

    override fun doRun() {
        AppContainer.geti().whenModelAttached { it.purgeUnusedLocations() }
        // The next purge is due one day after this run, not after the previous due time.
        GeneralSettings.nextFilesPurgeGmt = DateUtils.nowMillis() + DAY_MS
    }

    companion object {
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
