package com.calreren.sdk.actiondata

import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.JGODialog
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class JGOADSelectImage(val params: ActionParams) : Action {

    override suspend fun execute(context: SdkContext): String? {
        // Every failure of the image dialog, a backed-out picker included, is logged and becomes a
        // null result rather than an exception; cancellation of the caller propagates.
        return try {
            val result = context.dialogs.await(
                JGODialog.SelectImage(CaptureOptions.fromParams(params, 0))
            )
            context.logger.debug(TAG) { "Selected: $result" }
            result
        } catch (ex: Throwable) {
            currentCoroutineContext().ensureActive()
            context.logger.debug(TAG, ex) { "Selection failed" }
            null
        }
    }

    companion object {
        private const val TAG = "JGOADSelectImage"
    }
}
