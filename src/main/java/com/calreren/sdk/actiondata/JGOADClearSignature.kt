/*
 * Resets a signature layer named by the first param: it logs and stops when that layer is missing
 * or not a SignatureBox, and otherwise marks it blank and clears its view.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.SignatureBox
import com.calreren.sdk.ui.SelectableView
import com.calreren.sdk.actiondata.asBox

class JGOADClearSignature(val params: ActionParams): Action {
    override suspend fun execute(sdkContext: SdkContext) {
        val targetLayer = params.resolveAttribute(0).asBox() ?: run {
            sdkContext.logger.error(TAG, null) { "Target layer not found" }
            return
        }
        if (targetLayer !is SignatureBox) {
            sdkContext.logger.error(TAG, null) { "Target must be a signature layer" }
            return
        }
        // The blank flag is set whether or not the view is a SelectableView; only a SelectableView
        // also gets clear().
        targetLayer.isBlank.value = true
        val targetView = targetLayer.view
        if (targetView is SelectableView) {
            targetView.clear()
        }
    }

    companion object {
        private const val TAG = "JGOADClearSignature"
    }
}
