/*
 * Builds the app-wide managers in one place and exposes the most recently constructed container
 * through geti(). The location model arrives later: whenModelAttached either runs a callback at
 * once or queues it, and attachModel stores the model, then runs and empties the queue in the
 * order the callbacks were added. The boot handler and the activity listener share one
 * notification controller.
 */
package app

import android.content.Context
import app.startup.LocationModel
import i18n.LocaleManager
import lifecycle.HostListener
import resource.ResourceManager
import s9.FeatureFlags
import yo.host.ongoing.OngoingNotificationServiceController
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel

/**
 * The app's shared parts, created once by the Application.
 */
class AppContainer(val context: Context) {
    val localeManager = LocaleManager()
    val resourceManager = ResourceManager(context)
    val featureFlags = FeatureFlags()
    val ongoingNotificationController = OngoingNotificationServiceController()
    val bootHandler = BootHandler(ongoingNotificationController)

    /**
     * Activities report their callbacks here.
     */
    @JvmField
    val activityDependencies: HostListener = ongoingNotificationController

    /**
     * Reading it before attachModel throws, so callers that may run earlier go through
     * whenModelAttached.
     */
    lateinit var model: LocationModel
        private set
    private val modelWaiters = ArrayList<(LocationModel) -> Unit>()

    init {
        instance = this
    }

    fun attachModel(model: LocationModel) {
        this.model = model
        for (waiter in modelWaiters) waiter(model)
        modelWaiters.clear()
    }

    /**
     * Runs fn with the model now, or once it is attached.
     */
    fun whenModelAttached(fn: (LocationModel) -> Unit) {
        if (::model.isInitialized) fn(model) else modelWaiters.add(fn)
    }

    companion object {
        private var instance: AppContainer? = null

        @JvmStatic
        fun geti(): AppContainer = checkNotNull(instance) { "AppContainer not created" }

        /**
         * Any store other than Huawei gets "google_fused".
         */
        @JvmStatic
        fun defaultLocationServiceId(): String = if (YoModel.store == Store.HUAWEI) "huawei_fused" else "google_fused"
    }
}
