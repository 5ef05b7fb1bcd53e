/*
 * Reacts to the boot-completed broadcast by running the app container's boot handler and then
 * re-initialising alarms through the alarm init receiver.
 */
package yo.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.android.deskclock.YoAlarmInitReceiver

import app.AppContainer

import platform.Log

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.log("BootReceiver.onReceive()")
        // A broadcast without an action is ignored.
        val action = intent.action ?: return
        if (Intent.ACTION_BOOT_COMPLETED == action) {
            AppContainer.geti().bootHandler.onBootCompleted()
            YoAlarmInitReceiver.initAlarms(context)
        }
    }
}
