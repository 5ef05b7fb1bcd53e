package tasks

import db.FileLocationManager
import rs.lib.mp.task.CompositeTask
import yo.migration.landscape.MoveLandscapesToPermittedStorageTask
import java.io.File

/**
 * Moves landscapes to permitted storage when the old folders still hold any and the move has not
 * run yet.
 */
class StartupMigrationTask : CompositeTask() {
    /**
     * Computed at construction, before doInit() adds the move.
     */
    val need = MoveLandscapesToPermittedStorageTask.canMigrate(hasOldLandscapes())

    override fun doInit() {
        add(MoveLandscapesToPermittedStorageTask())
    }

    /**
     * A folder that is missing or can't be listed gives null and counts as holding none.
     */
    private fun hasOldLandscapes(): Boolean = listOf(1, 4).any { location ->
        File(FileLocationManager.shared.getPath(location)).listFiles()?.any { it.name.endsWith("yla") } == true
    }
}
