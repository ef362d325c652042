package com.calreren.sdk.location.beacons

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

/**
 * Base for beacon support; it provides neither an action nor a share action.
 */
internal abstract class JGOBeaconsExtension : ActionProvider {
    /**
     * Final, so no subclass can supply an action; getAction always returns null.
     */
    final override fun getAction(params: ActionParams): Action? = null

    /**
     * Final, so no subclass can supply a share action.
     */
    final override val shareAction: (suspend (ShareData) -> Unit)?
        get() = null

    companion object
}
