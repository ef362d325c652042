/*
 * Keeps its own tag-to-ID map, updated after each post or cancel reaches the manager, so lookups
 * never query the system.
 */
package com.calreren.sdk.android.notifications

import android.app.Notification
import android.app.NotificationManager

/**
 * Notification dispatcher strategy that keeps track of all the active notifications (by tags and IDs).
 */
internal class TrackingNotificationDispatcher(manager: NotificationManager) : NotificationDispatcher(manager) {
    private val tagToIds: MutableMap<String, MutableSet<Int>> = hashMapOf()

    override fun cancelNotification(id: Int, tag: String) {
        super.cancelNotification(id, tag)
        // Cancelling an unknown tag or ID leaves the map unchanged; an emptied set stays under its
        // tag.
        tagToIds[tag]?.remove(id)
    }

    override fun getNotificationIds(tag: String): Set<Int> {
        // Returns the stored set itself, or an empty set for a tag never posted.
        return tagToIds[tag].orEmpty()
    }

    override fun postNotification(tag: String, id: Int, notification: Notification) {
        super.postNotification(tag, id, notification)
        tagToIds.getOrPut(tag, ::hashSetOf).add(id)
    }
}
