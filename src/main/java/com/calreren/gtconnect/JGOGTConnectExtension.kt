package com.calreren.gtconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionTypes
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.ui.ShareData

public abstract class JGOGTConnectExtension : ActionProvider {

    /**
     * Routing is final, so subclasses cannot change which action types map here; GT_CONNECT and
     * GT_DISCONNECT each get a new action bound to this extension.
     */
    final override fun getAction(params: ActionParams): Action? = when (params.actionType) {
        ActionTypes.GT_CONNECT -> JGOADGTConnect(
            parameters = params,
            gtca = this,
        )
        ActionTypes.GT_DISCONNECT -> JGOADGTDisconnect(
            gtca = this,
        )
        else -> null
    }

    /**
     * This extension supplies no share action.
     */
    final override val shareAction: (suspend (ShareData) -> Unit)? = null

    fun connect(payload: String) {
        JGOLogger.logVerbose(null, TAG) { "connect($payload)" }
        throw NullPointerException()
    }

    fun disconnect() {
        JGOLogger.logVerbose(null, TAG) { "adapter.stopScanning()" }
        throw NullPointerException()
    }

    private companion object { const val TAG = "JGOGTConnect" }
}
