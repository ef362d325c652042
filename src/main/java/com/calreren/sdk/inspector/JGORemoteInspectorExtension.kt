package com.calreren.sdk.inspector

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData
import kotlinx.coroutines.cancel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Opaque abstract class for the inspector extension.
 */
internal abstract class JGORemoteInspectorExtension :
    ActionProvider,
    StringCallback {
    /** Scope that is cancelled when the inspector is disabled. */
    protected abstract val scope: CoroutineScope

    /**
     * Both overrides are final, so this extension never supplies an action or a share handler.
     */
    final override fun getAction(params: ActionParams): Action? = null
    final override val shareAction: (suspend (ShareData) -> Unit)?
        get() = null
    /**
     * Any call, whatever the string and even with null, cancels the scope and so stops all work
     * launched in it.
     */
    final override fun accept(t: String?) {
        scope.cancel(CancellationException("Inspector Disabled"))
    }
}
