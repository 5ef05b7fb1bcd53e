/*
 * Keeps the ongoing notification service started or stopped to match the app options and platform
 * limits. Host lifecycle callbacks drive it: activity resume, boot, host stop, and options load or
 * update. Each callback goes into updateServiceState. That method works out the wanted state and
 * compares it with the cached serviceRunning flag. Only when they differ does it start or stop the
 * service and fire stateEvent.
 */
package yo.host.ongoing

import android.app.ForegroundServiceStartNotAllowedException
import android.content.Intent
import android.os.Build
import core.BuildFlags
import core.CrashReporter
import core.Trace
import app.AppContainer
import lifecycle.HostListener
import platform.AppEnvironment
import platform.Log
import platform.SdkFlags
import app.prefs.NotificationOptions
import rs.lib.mp.event.Signal
import yo.host.service.OngoingNotificationService
import yo.lib.mp.model.options.Options

class OngoingNotificationServiceController : HostListener() {
  /**
   * Last state this controller asked for; a start or stop request is sent only when the newly
   * computed state differs from it.
   */
  private var serviceRunning = false
  /**
   * Dispatched with null after a start or stop request is sent; no-op calls, skipped background
   * starts and a failed boot start never fire it.
   */
  @JvmField
  val stateEvent: Signal<Any> = Signal()


  override fun onActivityResumed() {
    updateServiceState(true, "activity")
  }


  fun onBoot() {
    updateServiceState(true, "boot")
  }


  fun onHostStopped() {
    // Passes foreground=false, so on Android 12 and later this call can stop the service but never
    // start it.
    updateServiceState(false, "host")
  }


  fun onOptionsUpdated() {
    onOptionsLoaded()
  }


  fun onOptionsLoaded() {
    updateServiceState(true, "options")
  }


  fun updateServiceState(foreground: Boolean, reason: String) {
    // Until options are loaded the enabled check is bypassed, so the service is wanted unless the
    // SDK is restricted or a feature is set.
    var isServiceRunning = !SdkFlags.isRestricted && (!Options.ourInstance.isLoaded || NotificationOptions.isOngoingNotificationEnabled) && AppEnvironment.feature == null
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      isServiceRunning = isServiceRunning && Options.ourInstance.isLoaded && NotificationOptions.temperature.isEnabled
    }
    if (this.serviceRunning == isServiceRunning) {
      return
    }
    if (isServiceRunning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      Log.info("OngoingNotificationServiceController", "updateServiceState: staring in foreground $foreground")
    }
    // On Android 12 and later a background start is skipped without updating serviceRunning, so
    // the next foreground call still sees a change and starts it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !foreground && isServiceRunning) {
      return
    }
    Log.info("OngoingNotificationServiceController", "updateServiceState: reason=$reason, isRunning=$isServiceRunning, optionsLoaded=${Options.ourInstance.isLoaded}")
    // Set before the start call so the boot failure path below can roll it back to false and let a
    // later call retry.
    this.serviceRunning = isServiceRunning
    val context = AppContainer.geti().context
    val intent = Intent(context, OngoingNotificationService::class.java)
    if (isServiceRunning) {
      Log.info("OngoingNotificationServiceController", "starting service")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Only a boot start is guarded; in a debug build the failure is rethrown, otherwise it is
        // reported and the call returns without dispatching stateEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && "boot" == reason) {
          try {
            context.startForegroundService(intent)
          } catch (e: ForegroundServiceStartNotAllowedException) {
            Trace.logException(e)
            if (BuildFlags.isDebug) {
              throw IllegalStateException("Error starting foreground service on boot")
            }
            CrashReporter.shared.report(e)
            this.serviceRunning = false
            return
          }
        } else {
          context.startForegroundService(intent)
        }
      } else {
        context.startService(intent)
      }
    } else {
      Log.info("OngoingNotificationServiceController", "stopping service")
      context.stopService(intent)
    }
    this.stateEvent.dispatch(null)
  }
}
