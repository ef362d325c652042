/*
 * Defines a sealed action provider that supplies no actions and no share handler: getAction
 * returns null for any params, and shareAction is null.
 */
package com.calreren.sdk.integration.appsflyer

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

sealed class JGOAppsFlyerExtension : ActionProvider {

    final override fun getAction(params: ActionParams): Action? = null

    final override val shareAction: (suspend (shareData: ShareData) -> Unit)?
        get() = null

    companion object
}
