/*
 * Connects the scene root, tray, loading overlay, brightness tracker and session logout to a
 * compose view state. Construction only prepares derived flows. attach subscribes each flow
 * through a subscription manager built on the main dispatcher, forwards each value to the matching
 * setter, and then hands the layout's dialog renderer to the dialogs holder.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.android.ui.compose.JGOMainComposeLayout
import com.calreren.sdk.box.JGOPushInteractor
import com.calreren.sdk.box.ViewportVariables
import com.calreren.sdk.infra.JGOAppPermissions
import com.calreren.sdk.infra.JGOLaunchUriHandler
import com.calreren.sdk.infra.JGOLifecycle
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.infra.JGOSession
import com.calreren.sdk.infra.SceneContext
import com.calreren.sdk.infra.SceneEventHub
import com.calreren.sdk.location.JGOLocationHandler
import com.calreren.sdk.util.CoroutineSubscriptionManager
import com.calreren.sdk.util.DispatcherProvider
import kotlinx.coroutines.flow.combine

/**
 * Similar to the ViewModel from jetpack compose, this should manage most of the behaviour
 * needed to render onto the actual display
 */
class JGOAppViewModel(
    val logger: JGOLogger,
    val lifecycle: JGOLifecycle,
    val rootLayoutSpec: ViewportVariables,
    sceneRoot: JGOSceneRoot,
    val tray: JGOTray,
    val dialogs: JGODialogs,
    loading: OverlayStateHolder,
    val brightness: ActiveBoxTracker,
    val platformInfo: SceneContext,
    threads: DispatcherProvider,
    val pushInteractor: JGOPushInteractor,
    val locationHandler: JGOLocationHandler,
    appPermissions: JGOAppPermissions,
    sceneEventHub: SceneEventHub,
    val launchUriHandler: JGOLaunchUriHandler,
    lastInteractionTimeTracker: LastInteractionTimeTracker,
    val session: JGOSession,
) {
    val subscriptions = CoroutineSubscriptionManager(threads.mainDispatcher)
    private val sceneFlow = sceneRoot.rootState
    /**
     * combine first emits once both the overlay and the root scene have produced a value, and then
     * again on any change to either one. While the root is Splash, the indicator is forced to
     * Hidden; once the root becomes any other scene, the latest overlay state passes through.
     */
    private val loadingState = loading.state.combine(sceneFlow) { overlay, theme ->
        when (theme) {
            is Splash -> OverlayStateHolder.OverlayState.Hidden
            else -> overlay
        }
    }
    val trayFlow = tray.trayFlow
    private val trayEvents = tray.visible

    /**
     * If an earlier attach already completed the dialogs deferred, complete returns false and the
     * old renderer stays in use until JGODialogs.reset. A null renderer leaves awaiting dialogs
     * suspended.
     */
    fun attach(state: JGOMainComposeLayout.AppViewState) {
        subscriptions.addFlow(loadingState) { state.setLoadingIndicator(it) }
        subscriptions.addFlow(sceneFlow) { state.setRoot(it) }
        subscriptions.addFlow(trayEvents) { state.setTrayState(it) }
        subscriptions.addFlow(trayFlow) { state.setTrayScene(it) }
        subscriptions.addFlow(brightness.hasBoxes) { state.setFullBrightness(it) }
        subscriptions.add(session.logoutEvents) { state.clearWebData() }

        // Dialogs waiting in JGODialogs.await are rendered by this renderer from now on
        state.layout.dialogRenderer?.let { dialogs.job.complete(it) }
    }
}
