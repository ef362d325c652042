/*
 * Supplies an ActionProvider that maps one action type to a chat action and leaves sharing unset,
 * while subclasses decide how the chat is shown.
 */
package com.calreren.sdk.integration.zendesk

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionType
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

/**
 * An [ActionProvider] implementation for the Zendesk Chat platform.
 */
public abstract class JGOZendeskChatExtension : ActionProvider {
    override fun getAction(params: ActionParams): Action? {
        return when (params.actionType) {
            // Only ZENDESK_SHOW_CHAT yields an action, whose block calls showChat with the
            // SdkContext receiver; any other type returns null.
            ActionType.ZENDESK_SHOW_CHAT -> JGOAction {
                showChat()
            }

            else -> null
        }
    }

    override val shareAction: (suspend (ShareData) -> Unit)?
        get() = null

    protected abstract suspend fun SdkContext.showChat()

    public companion object
}
