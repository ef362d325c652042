/*
 * Schedules a repeating wake-up broadcast to JGOAlarmReceiver each time onViewStopped is called.
 * It uses AlarmManager with an inexact seven-hour interval, with the first alarm one interval from
 * now.
 */
package com.calreren.sdk.android

import com.calreren.sdk.android.PendingIntentCompat.FLAG_IMMUTABLE_IF_SUPPORTED
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.calreren.sdk.infra.AppCycleAdapter

class AlarmScheduler(val context: Context): AppCycleAdapter() {
    override fun onViewStopped() {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).also { am ->
            val intent = Intent(context, JGOAlarmReceiver::class.java)
            // Request code 0 with an equal Intent gives back the same PendingIntent, so a repeat
            // call replaces the earlier alarm rather than adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                FLAG_IMMUTABLE_IF_SUPPORTED
            )
            // fire the receiver roughly once every 7 hours
            am.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 25200000L,
                // 7 * 60 * 60 * 1000
                25200000L,
                pendingIntent
            )
        }
    }
}
