/*
 * Keeps the options as an org.json object, mirrors it into a tree of OptionsNode sections and
 * saves it to the file at path. A change calls invalidate, which arms a deferred validation. When
 * that runs on the main thread, it serializes each top-level section back into the JSON, fires
 * onBeforeSave, starts an asynchronous write and fires onChange. Only one write runs at a time,
 * and any requests made during it collapse into one follow-up save. The shared instance is
 * installed with instantiate and reached through read or write, which throw until isLoaded is
 * true.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import core.BuildFlags
import core.EventBus
import core.Trace
import n6.ValidateAction

import org.json.JSONObject

import platform.AppEnvironment

import rs.lib.json.JsonUtil as JsonHelper
import rs.lib.json.JsonWriteTask
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.thread.DeferredAction

open class Options(val path: String) : MpOptions() {
    private var runningSaveTask: JsonWriteTask? = null

    /**
     * When enabled, assigning json first calls the UI thread controller's checkLock.
     */
    private var isMainThreadProtectionEnabled = false
    private var isModificationsEnabled = false
    /**
     * Set when save is called while a write is running. onSaveTaskFinish clears it and starts
     * exactly one more write, so any number of requests made during a write produce a single
     * follow-up.
     */
    private var isSavePending = false
    var testAssetsPath: String? = null

    @JvmField
    var onSaveTaskLaunch: Signal<TaskEvent> = Signal<TaskEvent>()

    var onBeforeSave: Signal<Event> = Signal<Event>()

    @JvmField
    var onChange: Signal<Event> = Signal<Event>()
    
    init {
        root.addChild(ui)
        root.addChild(sound)
        root.addChild(debug)
        root.addChild(game)
        root.addChild(eggHunt)
    }

    var isLoaded: Boolean = false

    private var data = JSONObject()
    
    var json: JSONObject
        get() = data
        set(value: JSONObject) {
            if (isMainThreadProtectionEnabled) {
                val threadController = AppEnvironment.getInstance().getUi()
                threadController.checkLock()
            }

            // With BuildFlags.jsonOptions, the new object is also converted and pushed into the
            // section nodes through readJson. If conversion yields no object, the nodes keep their
            // current values.
            data = value

            if (BuildFlags.jsonOptions) {
                JsonUtil.asObject(JsonHelper.toKotlinJson(value))?.let {
                    readJson(it)
                }
            }
        }

    private val onValidate = object : ValidateAction() {
        // Order matters: sections are written into data before onBeforeSave listeners run and
        // before the write task is created. onChange fires once the write has started, not when it
        // completes.
        override fun run() {
            if (!AppEnvironment.getInstance().isMainThread()) {
                throw RuntimeException("Not main thread")
            }
            if (!ourInstance.isLoaded) {
                throw IllegalStateException("Options are not loaded yet")
            }
            writeJson()
            onBeforeSave.dispatch(null)
            this@Options.save()
            onChange.dispatch(null)
        }
    }
    private val validateAction = DeferredAction(onValidate, "Options.validate")

    private val onSaveTaskFinish: EventListener<Event> = object : EventListener<Event> {
        // Detaches itself from the finished task. Then, if a save was requested meanwhile, it
        // starts one new SaveTask and listens on it so the chain continues.
        override fun onEvent(event: Event?) {
            runningSaveTask?.onFinishSignal?.let {
                it.remove(this)
            }
            runningSaveTask = null
            if (!isSavePending) return

            isSavePending = false
            runningSaveTask = SaveTask().apply {
                onFinishSignal.add(this@Options.onSaveTaskFinish)
                start()
            }
            Trace.log("Options, save finish")
        }
    }

    private fun save() {
        Trace.log("Options.save()")
        EventBus.getInstance().checkThread()
        // A write is in flight, so record the request instead of starting a second concurrent
        // write of the same file.
        if (runningSaveTask != null) {
            Trace.log("Options.save(), Attempt to save while saving")
            isSavePending = true
            return
        }
        runningSaveTask = SaveTask().apply {
            onFinishSignal.add(onSaveTaskFinish)
            start()
        }
    }

    /**
     * Announces itself on onSaveTaskLaunch, with itself as the target, before the inherited write
     * starts.
     */
    private inner class SaveTask: JsonWriteTask(path, data) {
        override fun doStart() {
            onSaveTaskLaunch.dispatch(TaskEvent(TaskEvent.launchType())
                .apply { target = this@SaveTask })

            super.doStart()
        }
    }

    /**
     * Each section reads the child object named after it. Subclasses may override this to add
     * sections.
     */
    protected open fun readJson(parent: JsonObject) {
        readTopNode(parent, ui)
        readTopNode(parent, sound)
        readTopNode(parent, debug)
        readTopNode(parent, game)
        readTopNode(parent, eggHunt)
    }

    protected open fun writeJson() {
        writeTopNode(sound)
        writeTopNode(ui)
        writeTopNode(debug)
        writeTopNode(game)
        writeTopNode(eggHunt)
    }

    /**
     * Use method for top level nodes
     */
    protected fun readTopNode(parent: JsonObject, node: OptionsNode) {
        node.readJson(JsonUtil.findObject(parent, node.name))
    }

    protected fun writeTopNode(node: OptionsNode) {
        // The section is serialized into a fresh map and replaces its whole key in json, so keys
        // it no longer writes do not survive.
        val map = HashMap<String, JsonElement>()
        node.writeJson(map)
        val data = JsonHelper.toJsonObject(JsonObject(map))
        JsonHelper.remove(this.json, node.name)
        JsonHelper.setObject(this.json, node.name, data)
    }

    override fun invalidate() {
        // Apart from the modification gate and the thread check, this only arms validateAction.
        // The write happens when that action runs.
        if (!isModificationsEnabled) {
            throw IllegalStateException("Options modification is not allowed yet")
        }
        EventBus.getInstance().checkThread()
        validateAction.invalidate()
    }

    fun apply(): Options {
        validateAction.apply()
        return this
    }

    override fun toString(): String {
        return JsonHelper.format(data)
    }

    fun enableModifications() {
        isModificationsEnabled = true
    }

    fun disableModifications() {
        isModificationsEnabled = false
    }

    fun enableMainThreadProtection() {
        isMainThreadProtectionEnabled = true
    }

    companion object {
        @JvmField
        var LOAD_TEST_FILE = false
        /**
         * Set by instantiate. Because it is lateinit, reading it before then throws.
         */
        lateinit var ourInstance: Options

        /**
         * Unlike read, this returns the instance without the isLoaded check.
         */
        @JvmStatic
        val loading: Options
            get() = ourInstance

        /**
         * Use it to read even if its planned to write
         */
        @JvmStatic
        val read: Options
            get() {
                if (!ourInstance.isLoaded) {
                    throw IllegalStateException("Options are not loaded yet")
                }
                return ourInstance
            }

        /**
         * Use it for write purposes
         */
        @JvmStatic
        val write: Options
            get() {
                // Adds the EventBus thread check on top of read's isLoaded check.
                EventBus.getInstance().checkThread()
                return read
            }

        @JvmStatic
        fun instantiate(options: Options): Options {
            ourInstance = options
            return ourInstance
        }

        @JvmStatic
        fun geti(isWrite: Boolean): Options {
            return if (isWrite) {
                write
            } else {
                read
            }
        }
    }
}
