/*
 * Wires Android services onto the shared AppServices2 context at construction. It subscribes an
 * alarm scheduler to app-state events, creates the location monitor and sensors, and builds the
 * permission, USB and messaging helpers. Last, it installs a process-wide uncaught exception
 * handler. Kotlin runs property initializers and init blocks top to bottom, so each step may only
 * use values declared above it. A static instance slot lets other code reach the delegate, and
 * getInstance fails with a clear message when it is unset.
 */
package com.calreren.sdk.infra

import android.app.Application
import com.calreren.sdk.android.AlarmScheduler
import com.calreren.sdk.android.InteractorContext
import com.calreren.sdk.android.JGOAndroidLocationMonitor
import com.calreren.sdk.android.JGOSensors
import com.calreren.sdk.android.JGOUsbAccessoryHandler
import com.calreren.sdk.android.notifications.JGOFirebaseMessaging
import com.calreren.sdk.android.notifications.NotificationStreams
import com.calreren.sdk.android.ui.PermissionInteractor
import com.calreren.sdk.util.observeEvent

class SdkDelegate internal constructor(
    val sdkContext: AppServices2,
    app: Application,
    internal val config: AppServices,
    val debugMode: Boolean,
) {
    /**
     * This is read by the permission and USB helpers below, so it must stay above them. Otherwise
     * they would see an unassigned value.
     */
    val activityInteractor: JGOAndroidActivityInteractor = config.activityInteractor

    init {
        sdkContext.appState.observeEvent(AlarmScheduler(app))

        // Registers itself with the lifecycle events; no reference is kept
        JGOAndroidLocationMonitor(
            sdkContext.logger,
            sdkContext.appState,
            app,
            sdkContext.appPermissions,
            sdkContext.locationHandler,
            sdkContext.executor,
        )
    }

    val permissionInteractor = PermissionInteractor(
        sdkContext.appPermissions,
        sdkContext.permissionPrompts as JGOAndroidPermissionPrompts,
        activityInteractor,
    )

    val display = config.display
    /**
     * The handler is null when the app properties turn USB support off, so callers must allow for
     * that.
     */
    val usbAccessoryHandler = if (sdkContext.appProperty.supportUSB) {
        JGOUsbAccessoryHandler(
            sdkContext.appState,
            activityInteractor,
            sdkContext.logger,
            sdkContext.propertyManager,
            sdkContext.reports,
            sdkContext.variableRepository,
            sdkContext.interactionState,
            sdkContext.variableRepository,
            sdkContext.session,
        )
    } else null

    val notificationEvents: NotificationStreams
    val firebaseMessaging: JGOFirebaseMessaging

    init {
        val soundPlayer = SoundPlayer(app)
        // This is assigned before firebaseMessaging is built, because it is passed into that
        // constructor.
        notificationEvents = config.notificationBuilder
        firebaseMessaging = JGOFirebaseMessaging(
            sdkContext.logger,
            sdkContext.interactionState,
            app,
            sdkContext.reports,
            soundPlayer,
            sdkContext.executor,
            sdkContext.appViewModel,
            notificationEvents,
            androidNotificationManager = config.notificationSink,
        )
    }

    val appSettings = InteractorContext(
        appContext = app,
        activityInteractor = activityInteractor,
    )

    init {
        JGOSensors(
            lifecycleEvents = sdkContext.appState,
            shakeMonitor = sdkContext.sceneEventHub,
            appContext = app,
            propertyManager = sdkContext.propertyManager,
        )
    }

    val imageBackend = config.imageBackend

    init {
        // The current default handler is read before it is replaced, so JGOCrashHandler receives
        // it. This block comes last because it hands out this after every property is set.
        val systemHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(JGOCrashHandler(this, systemHandler))
    }

    companion object {
        /**
         * Renames the JVM getter so it does not clash with getInstance() below.
         */
        @get:JvmName("instanceOrNull")
        var instance: SdkDelegate? = null

        /**
         * instance!! throws NullPointerException when unset, and that is turned into a
         * RuntimeException telling callers to initialise first.
         */
        fun getInstance(): SdkDelegate = try {
            instance!!
        } catch (e: NullPointerException) {
            throw RuntimeException("You must first call JGOSDKDelegate.onCreate")
        }

        fun getSdkContext(): AppServices2 = getInstance().sdkContext
    }
}
