package com.calreren.sdk.android.notifications

import android.app.NotificationManager

/**
 * Notification dispatcher strategy that relies on [NotificationManager] to determine which notifications
 * are currently being displayed.
 */
internal class ActiveNotificationDispatcher(manager: NotificationManager) : NotificationDispatcher(manager) {
    override fun getNotificationIds(tag: String): Set<Int> {
        // Reads what the system is showing now, so user-dismissed notifications are excluded; IDs
        // under other tags or no tag are dropped.
        return manager.getActiveNotifications().mapNotNull { notif ->
            notif.id.takeIf { tag == notif.tag }
        }.toSet()
    }
}
