/*
 * Process-wide model state: options and settings, which App.onCreate assigns, and the license,
 * location and landscape managers, created when the object is first used.
 */
package yo.lib.mp.model

import android.Manifest
import android.content.pm.PackageManager
import app.AppContainer
import rs.lib.mp.task.RunnableTask
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscape.LandscapeManager
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.MpOptions

object YoModel {
    /**
     * Both are lateinit, so reading them before App.onCreate assigns them throws.
     */
    lateinit var mpOptions: MpOptions
    lateinit var settings: Settings

    @JvmField
    var store = Store.GOOGLE

    val licenseManager = LicenseManager()
    val locationManager = LocationManager()
    val landscapeManager = LandscapeManager()

    /**
     * Checks the location permission; without it the geo location can't be used, so its id is
     * cleared.
     */
    fun requestAccess(): Task = object : RunnableTask() {
        // The check runs when the returned task is started, not when requestAccess is called.
        override fun doRun() {
            val context = AppContainer.geti().context
            val granted = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                // With the coarse location permission granted, the id is left as it was.
                locationManager.geoLocationInfo.locationId = null
            }
        }
    }
}
