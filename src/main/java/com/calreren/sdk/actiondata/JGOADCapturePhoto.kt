package com.calreren.sdk.actiondata

import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.JGODialog
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class JGOADCapturePhoto(val params: JGOActionParams) : JGOActionData {

    /**
     * Returns the captured value, or null when camera access is denied or capture throws; failures
     * are only logged, never rethrown, unless the caller was cancelled.
     */
    override suspend fun execute(context: JGOActionContext): String? {
        val access = context.permissionPrompts.requestPermission(JGOAppPermission.CAMERA)
        if (!access.includesForegroundAccess) {
            context.logger.debug("JGOADCapturePhoto", null) { "Camera permission denied" }
            return null
        }

        return try {
            // Capture options are read starting at parameter 0.
            val options = CaptureOptions.fromParams(params, 0)
            context.dialogs.await(JGODialog.CapturePhoto(options)).also {
                context.logger.debug("JGOADCapturePhoto", null) { "Captured: $it" }
            }
        } catch (t: Throwable) {
            currentCoroutineContext().ensureActive()
            context.logger.debug("JGOADCapturePhoto", t) { "Capture failed" }
            null
        }
    }

    companion object
}
