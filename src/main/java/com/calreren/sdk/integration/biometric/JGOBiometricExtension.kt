/*
 * Internal sealed action provider that hands every action lookup to the subclass's
 * credentialsAction and exposes no share handler.
 */
package com.calreren.sdk.integration.biometric

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

internal sealed class JGOBiometricExtension : ActionProvider {

    final override val shareAction: (suspend (shareData: ShareData) -> Unit)?
        get() = null

    final override fun getAction(params: ActionParams): Action? {
        return credentialsAction(params)
    }

    /**
     * Sole source of actions for this provider: whatever it returns, including null, is exactly
     * what getAction returns.
     */
    protected abstract fun credentialsAction(params: ActionParams): Action?

    companion object
}
