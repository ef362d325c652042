/*
 * Wires the main activity's objects together inside the initializer of delegate. Scanners feed the
 * dialog renderer, the dialog renderer feeds the Compose layout, and the layout is passed into the
 * delegate, so they must be built in this order. Because the delegate's init has side effects,
 * constructing this component already registers the activity and configures its window.
 */
package com.calreren.sdk.android.ui

import coil.imageLoader
import com.calreren.sdk.android.JGOAndroidScanners
import com.calreren.sdk.android.ui.compose.JGOMainComposeLayout
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.ui.JGOAppViewModel

internal class JGOMainActivityComponent(
    sdkDelegate: SdkDelegate,
    root: JGOAppViewModel,
    activity: JGOMainActivity,
    isFullscreen: Boolean,
) {
    /**
     * run keeps every intermediate object local, so delegate is the only thing the component
     * exposes.
     */
    val delegate: JGOMainActivityDelegate = run {
        val scanners = JGOAndroidScanners(
            activityInteractor = sdkDelegate.activityInteractor,
            activity = activity,
            logger = root.logger
        )
        val dialogRenderer = JGODialogRenderer(
            activity = activity,
            scanners = scanners,
            logger = root.logger,
            executor = sdkDelegate.sdkContext.executor,
            activityInteractor = sdkDelegate.activityInteractor,
            imageBackend = sdkDelegate.imageBackend,
            extension = sdkDelegate.sdkContext.extension,
        )
        // The layout logs through sdkContext.logger, while the scanners, the dialog renderer and
        // the delegate use root.logger.
        val webRenderer: JGOMainComposeLayout = JGOMainComposeLayout(
            activity = activity,
            appViewModel = root,
            autofill = sdkDelegate.appSettings,
            activityInteractor = sdkDelegate.activityInteractor,
            firebaseMessaging = sdkDelegate.firebaseMessaging,
            logger = sdkDelegate.sdkContext.logger,
            display = sdkDelegate.display,
            coilImageLoader = activity.imageLoader,
            isFullscreen = isFullscreen,
            dialogRenderer = dialogRenderer
        )

        // A fresh ActivityCreateCallbacks is made for each component, so callbacks are not shared
        // between activity instances.
        val providers = ActivityCreateCallbacks()
        val permInteractor = sdkDelegate.permissionInteractor

        root.logger.debug("JGOMainActivityComponent", null) { "init" }
        JGOMainActivityDelegate(
            activityInteractor = sdkDelegate.activityInteractor,
            appViewModel = root,
            activity = activity,
            callbacks = providers,
            usbAccessoryHandler = sdkDelegate.usbAccessoryHandler,
            permissions = permInteractor,
            layout = webRenderer,
            logger = root.logger,
        )
    }

    companion object
}
