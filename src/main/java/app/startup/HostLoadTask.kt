/*
 * Runs the host's startup as one non-cancellable composite task. doInit adds resource, AppUtils,
 * model, extra and weather-cache load tasks. When the model load task finishes, a successive chain
 * is queued: optional migration and cleanup, an access request, then model initialization. When
 * model initialization finishes, the container's model starts listening, location tasks are added
 * and two background workers are scheduled. initStarted lives in the companion object, so doInit
 * can succeed only once per process.
 */
package app.startup

import app.AppContainer
import app.ExtraLoadTask
import core.BuildFlags
import i18n.AppUtils
import platform.AppEnvironment
import platform.Log
import resource.ResourceTask
import rs.lib.mp.RsError
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.RunnableTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import tasks.AddLocationsTask
import tasks.StartupCleanupTask
import tasks.StartupMigrationTask
import yo.host.worker.CheckShowcaseVersionWorker
import yo.host.worker.WeatherCachePurgeWorker
import yo.host.worker.WorkScheduler
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.cache.UserWeatherDiskLoadTask

class HostLoadTask : CompositeTask() {
    val model = LocationModel()

    private class ModelInitTask(
        private val host: HostLoadTask
    ) : RunnableTask() {
        override fun doRun() {
            host.initModel()
        }
    }

    /**
     * Runs after ModelInitTask finishes and is attached to it in doInit. The inner listener there
     * has the same name and shadows this one, so doInit reaches it through this@HostLoadTask.
     */
    private val finishListener = object : Task.Callback() {
        override fun onFinish(event: TaskEvent) {
            val model = AppContainer.geti().model
            model.startListening()
            addLocationTask()
            CheckShowcaseVersionWorker.schedule(AppContainer.geti().context)
            WeatherCachePurgeWorker.schedule(AppContainer.geti().context)
        }
    }

    override fun doChildFinish(childTask: Task) {
        if (BuildFlags.isDebug && !BuildFlags.isQuiet) {
            Log.debug("HostLoadTask", "doChildFinish - ${childTask.javaClass}, child count " + children.size)
        }
    }

    override fun doInit() {
        setCancellable(false)
        // The flag is shared by every instance, so a second HostLoadTask instance also fails this
        // check.
        check(!initStarted) {
            ("HostLoadTask.doInit() already seen")
        }
        initStarted = true

        val error = AppEnvironment.error
        // With an environment error, the task finishes with an error and adds no children at all.
        if (error != null) {
            val rsError = RsError("error", AppUtils.translate("Error"))
            errorFinish(rsError)
            return
        }
        val task = ResourceTask(AppContainer.geti().resourceManager)
        add(task, true)

        val locTask = AppUtils.createLoadTask()
        add(locTask, true)

        var modelTask: Task = YoModel.mpOptions.loadTask

        add(modelTask, true)

        val finishListener = object : Task.Callback() {
            override fun onFinish(event: TaskEvent) {
                // The hold task is started and added before the successive children and is
                // completed only after they are queued. This keeps the composite holding an
                // unfinished child while the chain is being built.
                val holdTask = ManualTask()
                holdTask.start()
                add(holdTask)
                // Successive order: migration and cleanup only when they report need, then the
                // access request, and model initialization last.
                val migrationTask = StartupMigrationTask()
                if (migrationTask.need) {
                    add(migrationTask, false, "successive")
                }
                val cleanupTask = StartupCleanupTask()
                if (cleanupTask.need) {
                    add(cleanupTask, false, "successive")
                }
                add(YoModel.requestAccess(), false, "successive")

                val task = ModelInitTask(this@HostLoadTask)
                add(task, false, "successive")
                task.onFinishCallback = this@HostLoadTask.finishListener

                holdTask.done()
            }
        }
        modelTask.onFinishCallback = finishListener

        val extraTask = ExtraLoadTask()
        add(extraTask)

        // WorkScheduler starts here, but the two workers are scheduled only in the finish
        // listener, after model initialization.
        WorkScheduler.start(AppContainer.geti().context)
        val weatherCacheTask = UserWeatherDiskLoadTask()
        add(weatherCacheTask)
    }

    private fun addLocationTask() {
        val locationTask = CompositeTask()
        AddLocationsTask().addTasks(locationTask)
        add(locationTask)
    }

    private fun initModel() {
        // Initialization runs before attaching, so attachModel receives a model whose initialize()
        // has already completed.
        model.initialize()
        AppContainer.geti().attachModel(model)
    }

    companion object {
        private var initStarted = false
    }
}
