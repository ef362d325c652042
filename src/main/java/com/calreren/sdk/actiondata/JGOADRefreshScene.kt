/*
 * Refreshes a single scene by reading a scene id from attribute 0 and looking it up for the active
 * property. If the lookup finds it, only that scene is invalidated and the expiration monitor
 * restarts.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asContentId
import com.calreren.sdk.actiondata.asSceneId

internal class JGOADRefreshScene(
    private val params: ActionParams
) : Action {
    override suspend fun execute(context: SdkContext) {
        val sceneId = params.resolveAttribute(0).asSceneId()
        context.sceneRepository
            .retrieveForActiveProperty(sceneId)
            ?.let { scene ->
                context.sceneRepository.invalidate(
                    propertyCode = scene.propertyCode,
                    staleSceneIds = setOf(scene.sceneId)
                )
                // Runs only after a successful invalidation; when no scene is found, the action
                // does nothing.
                context.sceneExpirationMonitor.restartExpirationMonitor()
            }
    }

    override fun toString(): String {
        val tId = params.resolveAttribute(0).asSceneId()
        val cId = params.resolveAttribute(1).asContentId()

        return "REFRESH_SCENE>tId=$tId,cId=$cId"
    }
}
