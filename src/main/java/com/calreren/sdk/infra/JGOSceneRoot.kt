/*
 * Holds the single root scene shown by the app and swaps it. changeRootScene destroys the previous
 * scene, records the new scene's template id in an observable variable and publishes the scene's
 * view model through rootState. destroyRootScene returns the app to a splash state built from app
 * properties. Lifecycle events are forwarded to whichever scene is current.
 */
package com.calreren.sdk.infra

import app.JGOApp
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.ui.RootSceneViewModel
import com.calreren.sdk.ui.Splash
import com.calreren.sdk.ui.RootViewModel
import com.calreren.sdk.ui.SystemBarTheme
import com.calreren.sdk.util.observeEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * This class just manages switching between basic scenes with [RootSceneViewModel]
 * implementations and ensuring all the events and lifecycle stuff happens.
 */
class JGOSceneRoot(
    lifecycleEvents: AppCycleObservable,
    private val app: JGOApp,
    private val logger: JGOLogger,
    variableRepository: JGOVariableRepository,
) {
    /**
     * Instance variable that mirrors the active scene's templateId and is null while the splash is
     * shown; it is updated with notify on every switch so observers see each change.
     */
    val rootSceneId: Variable<*> = variableRepository.createInstanceVariable(
        name = "rootSceneId",
        valueType = JGOVariableValueType.StringType,
        value = null,
    )

    /**
     * Changed only by changeRootScene and destroyRootScene, which both destroy the previous scene
     * before replacing it.
     */
    var currentScene: JGOScene? = null
    private val sceneMutex: Mutex = Mutex()

    /**
     * Starts as the splash state, so collectors have a value before any scene is set.
     */
    val rootState: MutableStateFlow<RootViewModel> = MutableStateFlow(buildRootState())

    init {
        // Forwards app lifecycle callbacks to the current scene's box; while no scene is set, they
        // do nothing.
        lifecycleEvents.observeEvent(
            object : AppCycleAdapter() {
                override fun onContentResumed() {
                    currentScene?.box?.onDetached()
                }

                override fun onViewPaused() {
                    currentScene?.box?.onAttached()
                }
            },
        )

        logger.debug("JGOSceneRoot", null) { "Initialized with splash screen" }
    }

    suspend fun changeRootScene(
        scene: JGOScene,
        viewModel: RootSceneViewModel,
    ) {
        // The lock keeps concurrent switches from interleaving, so an old scene is destroyed and
        // replaced in one step before the next switch begins.
        sceneMutex.withLock {
            logger.debug("JGOSceneRoot", null) { "Switched to scene ${scene.templateId}" }
            currentScene?.destroy()
            currentScene = scene
            // The id is published before the view model, so the variable already names the new
            // scene when rootState changes.
            rootSceneId.setValue(scene.templateId, notify = true, updateTimestamp = true)
            rootState.value = viewModel
        }
    }

    fun destroyRootScene() {
        logger.debug("JGOSceneRoot", null) { "Switched to splash screen" }
        currentScene?.destroy()
        currentScene = null
        rootSceneId.setValue(null, notify = true, updateTimestamp = true)
        // A fresh splash is built each time, so it reflects the current bar themes and loader
        // value from app.property.
        rootState.value = buildRootState()
    }

    /**
     * Missing bar themes fall back to LIGHT, while the loader bar value is passed through
     * unchanged, even when it is null.
     */
    private fun buildRootState() = Splash(
        statusBarThemeValue = app.property.statusBarTheme ?: SystemBarTheme.LIGHT,
        navigationBarThemeValue = app.property.navigationBarTheme ?: SystemBarTheme.LIGHT,
        progressBarColor = app.property.splashLoaderBar,
    )

    companion object
}
