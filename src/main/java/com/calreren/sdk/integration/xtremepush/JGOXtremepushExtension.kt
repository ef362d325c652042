/*
 * Supplies an ActionProvider that offers nothing: getAction returns null for any parameters and
 * shareAction is null, so subclasses add behaviour by overriding.
 */
package com.calreren.sdk.integration.xtremepush

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

/**
 * An [ActionProvider] implementation for the Xtremepush platform.
 */
public abstract class JGOXtremepushExtension : ActionProvider {
    override fun getAction(params: ActionParams): Action? = null
    override val shareAction: (suspend (ShareData) -> Unit)? get() = null

    public companion object
}
