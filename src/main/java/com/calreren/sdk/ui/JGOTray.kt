/*
 * Keeps the tray's current root scene and publishes it to observers as a TraySceneViewModel
 * through trayFlow, with visibility held in a separate flow. setRootScene destroys the previous
 * scene, applies any size or edge overrides, then rebuilds the view model. When app data is
 * cleared, the tray drops its scene, hides itself and restores the LEFT edge and 200 size.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.util.observeEvent
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the tray's root scene, its visibility, edge and size.
 */
class JGOTray(
    private val reports: JGOReports,
    appCycle: AppCycleObservable,
    private val logger: JGOLogger,
) {
    enum class Edge {
        LEFT, TOP, RIGHT, BOTTOM;

        companion object
    }

    companion object

    private var scene: JGOScene? = null
    val visible = MutableStateFlow(false)
    var edge: Edge = Edge.LEFT
        private set
    var size: Float = 200f
        private set
    val trayFlow = MutableStateFlow<TraySceneViewModel?>(null)

    init {
        appCycle.observeEvent(object : AppCycleAdapter() {
            override fun onClearAppData() {
                destroyRootScene()
                setVisible(false)
                edge = Edge.LEFT
                size = 200f
            }
        })
    }

    fun destroyRootScene() {
        logger.logVerbose("JGOTray") { "destroyRootScene()" }
        scene?.destroy()
        updateRootScene(null)
    }

    /**
     * The view model copies size and edge as they are now, so changing them afterwards does not
     * reach trayFlow until another scene is set.
     */
    private fun updateRootScene(scene: JGOScene?) {
        this.scene = scene
        val vm = scene?.let { s ->
            TraySceneViewModel(
                rootBox = s.box.asRootViewModel()!!,
                width = size,
                edge = edge,
                onLayoutCreated = { s.reportLoadTime(tray = true) },
            )
        }
        trayFlow.value = vm
    }

    fun setRootScene(
        newScene: JGOScene,
        traySize: Float?,
        newEdge: Edge?,
    ) {
        scene?.destroy()
        logger.logVerbose("JGOTray") { "setRootScene($newScene, $traySize, $newEdge)" }
        // A null override keeps the current value, so after a size of 300, passing null still
        // gives width 300.
        traySize?.let {
            this.size = it
        }
        newEdge?.let {
            this.edge = it
        }
        updateRootScene(newScene)
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }
}
