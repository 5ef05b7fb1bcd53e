package yo.host.worker

import android.content.Context
import time.DateUtils
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralSettings

/**
 * Records when new landscapes were last checked, and whether a new landscape still waits to be
 * announced.
 */
object CheckShowcaseVersionWorker {
    private const val PERIOD_MS = 24 * 60 * 60 * 1000L

    fun schedule(context: Context) {
        // Runs once a day; the first check comes on the first turn after the scheduler starts.
        WorkScheduler.schedule(PERIOD_MS) { check() }
    }

    fun check() {
        GeneralSettings.newLandscapesCheckGmt = DateUtils.nowMillis()
        // Pending only while some new landscape is not yet notified; otherwise the flag is
        // cleared.
        GeneralSettings.isNewLandscapesNotificationPending =
            LandscapeInfoCollection.map.values.any { it.isNew() && !it.isNotified() }
    }
}
