/*
 * Posts and cancels tagged notifications through the system NotificationManager, and leaves it to
 * subclasses to report which IDs are shown under a tag. The factory picks the subclass once from
 * the running API level, so callers only hold the base type.
 */
package com.calreren.sdk.android.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build

abstract class NotificationDispatcher(
    protected val manager: NotificationManager
) {
    var counter = 0

    open fun cancelNotification(id: Int, tag: String) {
        manager.cancel(tag, id)
    }

    open fun postNotification(tag: String, id: Int, notification: Notification) {
        manager.notify(tag, id, notification)
    }

    /**
     * Returns the IDs under this tag; ActiveNotificationDispatcher reads them from the system,
     * TrackingNotificationDispatcher from its own map.
     */
    abstract fun getNotificationIds(tag: String): Set<Int>

    companion object {
        /**
         * From API 23 the system lists the shown notifications; before that the dispatcher keeps
         * its own record.
         */
        fun createNotificationDispatcher(context: Context): NotificationDispatcher {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActiveNotificationDispatcher(manager)
            } else {
                TrackingNotificationDispatcher(manager)
            }
        }
    }
}
