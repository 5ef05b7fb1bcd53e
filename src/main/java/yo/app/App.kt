/*
 * Sets up process-wide state at start in a fixed order: the container, the settings store, the
 * weather cache folder and the options object, whose load task reads the options file into JSON.
 * The notification controller is told when that load finishes and on each options change, and the
 * host load task is started last.
 */
package yo.app

import android.app.Application
import app.AppContainer
import app.prefs.WidgetOptions
import app.startup.HostLoadTask
import core.Trace
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.RunnableTask
import yo.lib.mp.model.Settings
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.weather.WeatherManager
import java.io.File

/**
 * The start: creates the container and the options, then runs HostLoadTask.
 */
class App : Application() {
    /**
     * Assigned at the end of onCreate; reading it before then throws, as for any lateinit
     * property.
     */
    lateinit var hostLoadTask: HostLoadTask
        private set

    override fun onCreate() {
        super.onCreate()
        val container = AppContainer(this)
        YoModel.settings = Settings(getSharedPreferences("settings", MODE_PRIVATE))
        WeatherManager.cacheDir = File(filesDir, "userWeather")

        val options = Options.instantiate(WidgetOptions(File(filesDir, OPTIONS_FILE).path))
        YoModel.mpOptions = options
        // Loaded and writable before the document is read, so node observers that write options
        // while reading can run.
        options.loadTask = object : RunnableTask() {
            override fun doRun() {
                val file = File(options.path)
                var json = JSONObject()
                // A missing file leaves an empty JSON object, and a malformed one is logged and
                // also leaves an empty object, so a first run or a corrupt file still ends with
                // loaded, writable options.
                if (file.exists()) {
                    try {
                        json = JSONObject(file.readText())
                    } catch (e: JSONException) {
                        Trace.logException(e)
                    }
                }
                options.isLoaded = true
                options.enableModifications()
                options.json = json
            }
        }
        val controller = container.ongoingNotificationController
        // Both listeners are attached before the host load task starts.
        options.loadTask.onFinishSignal.add(object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                controller.onOptionsLoaded()
            }
        })
        options.onChange.add(object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                controller.onOptionsUpdated()
            }
        })
        hostLoadTask = HostLoadTask()
        hostLoadTask.start()
    }

    companion object {
        const val OPTIONS_FILE = "options.json"
    }
}
