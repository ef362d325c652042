/*
 * When the location settings dialog is cancelled, resumes the waiting caller with false and clears
 * pendingContinuation, so a later cancel or click resumes nothing.
 */
package com.calreren.sdk.infra

import android.content.DialogInterface
import kotlin.coroutines.resume

internal class LocationSettingsDismissListener(
    private val settings: JGOAndroidSystemSettings,
): DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        settings.logger.logVerbose("JGOSystemSettings") { "Location settings dialog dismissed" }
        settings.pendingContinuation?.resume(false)
        settings.pendingContinuation = null
    }
}
