package com.calreren.sdk.actiondata

import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.JGODialog

internal class JGOADSelectImage(val params: ActionParams) : Action {

    override suspend fun execute(context: SdkContext): String? {
        // Every failure of the image dialog, cancellation included, is logged and becomes a null
        // result rather than an exception.
        return try {
            val result = context.dialogs.await(
                JGODialog.SelectImage(CaptureOptions.fromParams(params, 0))
            )
            context.logger.debug(TAG) { "Selected: $result" }
            result
        } catch (ex: Throwable) {
            context.logger.debug(TAG, ex) { "Selection failed" }
            null
        }
    }

    companion object {
        private const val TAG = "JGOADSelectImage"
    }
}
