/*
 * Action that resolves a scene id and an optional content id from its params and hands both to the
 * tray renderer from the SDK context.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.ui.tasks.JGOTrayRenderer
import com.calreren.sdk.actiondata.asContentId
import com.calreren.sdk.actiondata.asSceneId

class JGOADChangeTray(val params: ActionParams): Action {
    override suspend fun execute(sdkContext: SdkContext) {
        // Without a scene id the action returns silently, but a null content id is still passed on
        // to change().
        val tId: JGOSceneId = params.resolveAttribute(0).asSceneId() ?: return
        val cId: JGOContentId? = params.resolveAttribute(1).asContentId()
        val trayRenderer: JGOTrayRenderer = sdkContext.trayRenderer
        trayRenderer.change(tId, cId)
    }

    override fun toString(): String =
        "CHANGE_TRAY>" +
        ",tId=" + params.resolveAttribute(0).asSceneId() +
        ",cId=" + params.resolveAttribute(1).asContentId()
}
