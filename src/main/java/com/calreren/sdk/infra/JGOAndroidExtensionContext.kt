/*
 * Bundles the base extension context with Android pieces (activity interactor, application,
 * notification streams, encrypted global settings) into one immutable value.
 */
package com.calreren.sdk.infra

import android.app.Application
import com.calreren.sdk.android.EncryptedSettings
import com.calreren.sdk.android.notifications.NotificationStreams

data class JGOAndroidExtensionContext(
    val base: JGOExtensionContext,
    val activityInteractor: JGOAndroidActivityInteractor,
    val appContext: Application,
    val firebaseMessagingEvents: NotificationStreams,
    val globalSettings: EncryptedSettings,
)
