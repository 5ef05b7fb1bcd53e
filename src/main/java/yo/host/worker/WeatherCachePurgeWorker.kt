/*
 * An hourly job run through WorkScheduler; each run compares file times with a cut-off and clears
 * the matching memory entries by file name.
 */
package yo.host.worker

import android.content.Context
import app.prefs.WeatherSettings
import yo.lib.mp.model.weather.WeatherManager

/**
 * Drops user-weather cache entries older than the keep-weather time, on disk and in memory.
 */
object WeatherCachePurgeWorker {
    private const val PERIOD_MS = 60 * 60 * 1000L

    fun schedule(context: Context) {
        WorkScheduler.schedule(PERIOD_MS) { purge() }
    }

    fun purge() {
        // e.g. with a keep time of 6 hours, a run at 12:00 removes files last changed before
        // 06:00.
        val oldest = System.currentTimeMillis() - WeatherSettings.instance.getKeepWeatherMs()
        // listFiles() is null when the folder is missing, so nothing happens then.
        val files = WeatherManager.cacheDir.listFiles() ?: return
        for (file in files) {
            // The memory entry goes only after the file is deleted, so a failed delete keeps both.
            if (file.lastModified() < oldest && file.delete()) {
                WeatherManager.cache.remove(file.name)
            }
        }
    }
}
