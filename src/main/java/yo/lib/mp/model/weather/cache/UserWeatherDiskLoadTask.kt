package yo.lib.mp.model.weather.cache

import rs.lib.mp.task.BackgroundTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.weather.WeatherManager
import java.io.File

/**
 * Reads the user-weather cache files into [WeatherManager.cache], keyed by file name.
 */
class UserWeatherDiskLoadTask : BackgroundTask() {
    /**
     * Kept apart from WeatherManager.cache until doFinish.
     */
    private val loaded = HashMap<String, String>()

    override fun doRun() {
        // A missing or unreadable directory lists as null, so nothing is loaded.
        val files = WeatherManager.cacheDir.listFiles() ?: return
        for (file in files) {
            // Subdirectories are skipped, and the file name is the key.
            if (file.isFile) loaded[file.name] = file.readText()
        }
    }

    override fun doFinish(e: TaskEvent) {
        // The first purge may have deleted a file since it was read.
        WeatherManager.cache.putAll(loaded.filterKeys { File(WeatherManager.cacheDir, it).exists() })
    }
}
