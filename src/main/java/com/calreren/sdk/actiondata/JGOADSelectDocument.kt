package com.calreren.sdk.actiondata

import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.JGODialog
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class JGOADSelectDocument (val params: ActionParams) : Action {
    override suspend fun execute(context: SdkContext): String? {
        // A cancelled caller propagates; any other Throwable from the dialog, a backed-out picker
        // included, is logged at debug level
        // and returned as null instead of propagating.
        return try {
            val result = context.dialogs.await(
                JGODialog.SelectDocument(CaptureOptions.fromParams(params, 0))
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
        private const val TAG = "JGOADSelectDocument"
    }
}
