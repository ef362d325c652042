package com.calreren.sdk.android.notifications

import android.app.Notification
import android.app.NotificationManager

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
     * Returns the IDs currently shown under the given tag; each subclass decides how it finds
     * them.
     */
    abstract fun getNotificationIds(tag: String): Set<Int>

    companion object
}
