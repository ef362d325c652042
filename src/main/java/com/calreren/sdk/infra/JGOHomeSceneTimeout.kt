/*
 * Decides, when the app resumes, whether the time since the stored pause timestamp exceeds the
 * configured return timeout. If it does, it flags the webview for reset and queues an action that
 * replaces the scene stack with just the home scene.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.persistent.PersistentAppState
import com.calreren.sdk.persistent.SettingsRepository

/**
 * Handles logic related to a home screen "fetch timeout"
 */
public class JGOHomeSceneTimeout(
    settings: SettingsRepository,
    private val sceneStack: BoxRuntime,
    private val actionQueue: JGOActionQueue,
    private val timeSource: Clock,
) {
    internal val store = settings

    /**
     * If the time since the last successful fetch is past the allowed delay, it navigates to the
     * home scene
     */
    public fun navToHomeIfTimeoutExceeded(): Boolean {
        val prevLastFetch: Long = store.getWhenPaused()
        val longPollDelay = store.getReturnTimeoutId()
        // The pause timestamp is cleared on every call, so a single pause is checked only once.
        store.clearWhenPaused()
        if (prevLastFetch > 0L && longPollDelay > 0) {
            // The millisecond difference is converted to seconds. For example, a pause at 10000,
            // now 70000 and a timeout of 30 gives 60.0 > 30, so home is shown.
            val timeSinceLastFetch: Double = (timeSource.elapsedRealtime() - prevLastFetch) / 1000.0
            if (timeSinceLastFetch > longPollDelay) {
                store.setReturnTimeoutResetWebview(true)
                // Navigation is queued rather than run directly, so it executes when the action
                // queue supplies an SdkContext.
                actionQueue.enqueueAction(object : Action {
                    override suspend fun execute(context: SdkContext) {
                        sceneStack.runBoxes(
                            boxes = listOf(JGOSceneStackItem(store.getHomeSceneId(), store.getHomeContentId())),
                            context = context,
                            causeType = JGOCauseType.CT_URL_SCHEME,
                        )
                    }
                })
                return true
            }
        }
        return false
    }

    companion object
}
