/*
 * Base for GT Connect action providers. getAction maps GT_CONNECT and GT_DISCONNECT to action
 * objects that hold this extension; those actions call back into connect and disconnect. Both
 * methods log at verbose level and delegate to the adapter that a subclass supplies. Other action
 * types return null.
 */
package com.calreren.gtconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionTypes
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.ui.ShareData
import com.calreren.stubs.gtconnect.GTConnectAdapter

public abstract class JGOGTConnectExtension : ActionProvider {

    /**
     * Marked final so that subclasses supply only the adapter and cannot change the action
     * mapping.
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

    final override val shareAction: (suspend (ShareData) -> Unit)? = null

    /**
     * The GT Connect device adapter; the Android extension supplies it.
     */
    protected abstract val adapter: GTConnectAdapter

    fun connect(payload: String) {
        JGOLogger.logVerbose(null, TAG) { "connect($payload)" }
        adapter.connect(payload)
    }

    /**
     * Disconnecting is carried out as stopScanning on the adapter; no separate disconnect call is
     * made.
     */
    fun disconnect() {
        JGOLogger.logVerbose(null, TAG) { "adapter.stopScanning()" }
        adapter.stopScanning()
    }

    private companion object { const val TAG = "JGOGTConnect" }
}
