/*
 * Each start command builds the current-weather notification titled with the home location's name
 * and moves the service to the foreground with it. On API 26 and later the channel is created
 * first, since the builder there needs a channel id.
 */
package yo.host.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import i18n.AppUtils
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Shows the ongoing notification with the home location while it runs; started in the foreground
 * where the API needs it.
 */
class OngoingNotificationService : Service() {
    /**
     * Binding isn't supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, AppUtils.translate("Current weather"), NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        // When the home isn't stored the title is left empty instead of failing.
        val home = LocationInfoCollection.getOrNull(YoModel.locationManager.resolveHomeId())
        val notification = builder
            .setSmallIcon(android.R.drawable.ic_menu_day)
            .setContentTitle(home?.name ?: "")
            .setContentText(AppUtils.translate("Current weather"))
            .setOngoing(true)
            .build()
        // Using the same id on each start replaces the shown notification rather than adding
        // another.
        startForeground(NOTIFICATION_ID, notification)
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    companion object {
        const val CHANNEL_ID = "ongoing"
        const val NOTIFICATION_ID = 1
    }
}
