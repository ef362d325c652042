/*
 * Supplies an action provider that produces nothing: getAction returns null for any parameters and
 * no share action is offered, and both are final so subclasses cannot change that.
 */
package com.calreren.sdk.integration.meridian

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

abstract class JGOMeridianExtension : ActionProvider {
    final override fun getAction(params: ActionParams): Action? {
        return null
    }

    final override val shareAction: (suspend (ShareData) -> Unit)? = null

    companion object
}
