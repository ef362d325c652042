package com.calreren.sdk.integration.sgconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData
import com.calreren.stubs.sgconnect.SGConnectService

public abstract class JGOSGConnectExtension : ActionProvider {

    /**
     * This provider offers no share action, and subclasses cannot override that.
     */
    final override val shareAction: (suspend (data: ShareData) -> Unit)? = null

    /**
     * Only SG_CONNECT and SG_DISCONNECT are handled. Every other action type yields null.
     */
    final override fun getAction(params: ActionParams): Action? =
        when (params.actionType) {
            JGOActionType.SG_CONNECT -> JGOADSGConnect(params, this)
            JGOActionType.SG_DISCONNECT -> SgDisconnectAction(this)
            else -> null
        }

    /**
     * The SG Connect device service; the Android extension supplies it.
     */
    internal abstract val service: SGConnectService

    // Starts the SG Connect session for the given card.
    internal fun startSDKService(cardNumber: String) {
        service.startSDKService(cardNumber)
    }

    // Stops the SG Connect device scan.
    internal suspend fun stopDeviceScanService() {
        service.stopDeviceScanService()
    }

    internal companion object
}
