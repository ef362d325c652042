/*
 * Holds no state of its own: constructing it only subscribes a JGOInternalAppSettings1 observer,
 * built with this instance, to the scene event hub's event queue.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.assets.JGOImageSizeLoader
import com.calreren.sdk.monitor.JGOSceneExpirationMonitor
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.network.JGOFencesDownloader
import com.calreren.sdk.network.JGONetworkQueue
import com.calreren.sdk.network.JGOSceneDownloader
import com.calreren.sdk.network.JGOStartupLauncher
import com.calreren.sdk.persistent.FullPersistentState
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.persistent.JGOPersistentStoreLoader
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.observe2

/**
 * The subscription is made in init, so each instance created adds one more observer to the queue.
 * Constructing two instances registers two observers.
 */
class JGOInternalAppSettings(
    networkQueue: JGONetworkQueue,
    report: JGOReports,
    settings: SettingsRepository,
    propertyManager: JGOPropertyManager,
    loader: JGOPersistentStoreLoader,
    variableMonitor: JGOVariableMonitor,
    fencesDownloader: JGOFencesDownloader,
    sceneDownloader: JGOSceneDownloader,
    lifecycle: JGOLifecycle,
    monitor: JGOSceneExpirationMonitor,
    launcher: JGOStartupLauncher,
    imageLoader: JGOImageSizeLoader,
    sceneEventHub: SceneEventHub,
    executor: JGOExecutor,
    uuid: JGOUuid,
) {
    /**
     * The observer receives this instance during construction.
     */
    init {
        // The class declares no properties, so no field is left uninitialised when this instance
        // is passed to the observer.
        sceneEventHub.eventQueue.observe2(JGOInternalAppSettings1(this))
    }
}
