package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.ui.tasks.JGOTrayRenderer
import extensions.toContentId
import extensions.toSceneId

class JGOADChangeTray(val params: ActionParams): Action {
    override suspend fun perform(sdkContext: SdkContext) {
        // Without a tray scene id the action does nothing, but a null content id is still passed
        // to change().
        val tId: JGOSceneId = params.resolveAttribute(0).toSceneId() ?: return
        val cId: JGOContentId? = params.resolveAttribute(1).toContentId()
        val trayRenderer: JGOTrayRenderer = sdkContext.trayRenderer
        trayRenderer.change(tId, cId)
    }

    override fun toString(): String =
        "CHANGE_TRAY>" +
        ",tId=" + params.resolveAttribute(0).toSceneId() +
        ",cId=" + params.resolveAttribute(1).toContentId()
}
