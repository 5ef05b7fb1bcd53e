/*
 * initAlarms is the single path: it reads the stored alarm list and arms one wake-up broadcast per
 * enabled entry at that entry's next hour and minute. Each broadcast targets this receiver, so
 * onReceive re-arms every enabled alarm.
 */
package com.android.deskclock

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.prefs.AlarmStore
import java.util.Calendar

/**
 * Arms an AlarmManager alarm for each enabled alarm in [AlarmStore] ({"id", "hour", "minutes",
 * "enabled"}); runs again when the clock or time zone changes and when an alarm fires.
 */
class YoAlarmInitReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        initAlarms(context)
    }

    companion object {
        @JvmStatic
        fun initAlarms(context: Context) {
            // No stored list means nothing is scheduled.
            val alarms = AlarmStore.getAlarms(false) ?: return
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            for (i in 0 until alarms.length()) {
                val alarm = alarms.getJSONObject(i)
                // An entry without "enabled" counts as enabled.
                if (!alarm.optBoolean("enabled", true)) continue
                val intent = Intent(context, YoAlarmInitReceiver::class.java)
                // The request code is the entry's "id", or its index when the id is absent. An
                // equal request code and intent reuse one PendingIntent, so re-running replaces
                // alarms instead of adding more.
                val pendingIntent = PendingIntent.getBroadcast(context, alarm.optInt("id", i), intent, PendingIntent.FLAG_IMMUTABLE)
                // A missing hour or minutes value reads as 0.
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime(alarm.optInt("hour"), alarm.optInt("minutes")), pendingIntent)
            }
        }

        private fun nextTime(hour: Int, minutes: Int): Long {
            val now = Calendar.getInstance()
            val time = now.clone() as Calendar
            time.set(Calendar.HOUR_OF_DAY, hour)
            time.set(Calendar.MINUTE, minutes)
            time.set(Calendar.SECOND, 0)
            time.set(Calendar.MILLISECOND, 0)
            // For example, at 08:30 an alarm for 07:00, or for exactly 08:30, moves to tomorrow,
            // while one for 09:00 stays today.
            if (!time.after(now)) time.add(Calendar.DAY_OF_YEAR, 1)
            return time.timeInMillis
        }
    }
}
