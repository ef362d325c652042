/*
 * Maps the AXS show-tickets action type to an action that runs the subclass's showTickets. Every
 * other action type yields null, and no share handler is offered.
 */
package com.calreren.sdk.integration.axs

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionType
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

sealed class JGOAXSExtension : ActionProvider {

    final override val shareAction: (suspend (shareData: ShareData) -> Unit)?
        get() = null

    final override fun getAction(params: ActionParams): Action? {
        return when (params.actionType) {
            ActionType.AXS_SHOW_TICKETS -> JGOAction {
                showTickets()
            }
            else -> null
        }
    }

    /**
     * Called from the JGOAction block without an explicit receiver, so that block must supply an
     * SdkContext receiver for it to run.
     */
    protected abstract suspend fun SdkContext.showTickets()

    companion object
}
