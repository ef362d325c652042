package com.calreren.sdk.integration.sgconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

public open class JGOSGConnectExtension : ActionProvider {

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

    // Starts the SG Connect session for the given card; not available in this build.
    internal fun startSDKService(cardNumber: String) {
        throw UnsupportedOperationException()
    }

    // Stops the SG Connect device scan; not available in this build.
    internal suspend fun stopDeviceScanService() {
        throw UnsupportedOperationException()
    }

    internal companion object
}
