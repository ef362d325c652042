/*
 * An action that shows one given scene through the context's scene stack and tags that run with
 * the force-upgrade cause.
 */
package com.calreren.sdk.network

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.box.params.SceneData

internal class ForceUpgradeAction(
    val listener: NetworkDependencies,
    val params: SceneData
) : Action {
    override suspend fun execute(context: SdkContext) {
        // The force-upgrade-required flag is cleared before the force-upgrade scene runs.
        listener.persistentStore.setServerForceUpgradeRequired(false)
        // runBoxes takes a list, so the one scene is wrapped as a single-item list.
        val boxes = listOf(params)
        context.sceneStack.runBoxes(boxes, context,
            JGOCauseType.CT_FORCE_UPGRADE
        )
    }
}
