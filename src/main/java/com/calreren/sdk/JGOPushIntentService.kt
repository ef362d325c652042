/*
 * Forwards each Firebase Cloud Messaging callback unchanged to its matching signal on the SDK
 * delegate's notification events.
 */
package com.calreren.sdk

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calreren.sdk.infra.SdkDelegate

class JGOPushIntentService : FirebaseMessagingService() {
    /**
     * Deleted-message notices carry no payload, so only Unit is published.
     */
    override fun onDeletedMessages() {
        val events = SdkDelegate.getInstance().notificationEvents
        events.unitSignals.publish(Unit)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val events = SdkDelegate.getInstance().notificationEvents
        events.messageSignals.publish(message)
    }

    override fun onNewToken(token: String) {
        val events = SdkDelegate.getInstance().notificationEvents
        events.tokenSignals.publish(token)
    }
}
