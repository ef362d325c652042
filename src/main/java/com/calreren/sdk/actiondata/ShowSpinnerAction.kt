/*
 * Action that switches the loading overlay into a message state whose text is the first resolved
 * parameter, then notifies listeners.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.ui.OverlayStateHolder
import com.calreren.sdk.actiondata.asString

internal class ShowSpinnerAction(val params: ActionParams) : Action {
    override suspend fun execute(sdkContext: SdkContext) {
        val loading = sdkContext.loading
        val text = params.resolveAttribute(0).asString()
        val lock = loading.lock
        // The state is set and listeners are notified while the holder's lock is held, and finally
        // releases it even if notification throws.
        lock.lock()
        try {
            loading.current = OverlayStateHolder.Companion.Message(text.orEmpty())
            loading.notifyChanged()
        } finally {
            lock.unlock()
        }
    }

    override fun toString() = "SHOW_SPINNER"
}
