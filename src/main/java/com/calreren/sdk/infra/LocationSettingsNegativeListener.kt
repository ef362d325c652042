/*
 * When the user declines the location settings dialog, resumes the waiting caller with false, then
 * clears pendingContinuation so these listeners cannot resume it twice.
 */
package com.calreren.sdk.infra

import android.content.DialogInterface
import kotlin.coroutines.resume

internal class LocationSettingsNegativeListener(
    private val settings: JGOAndroidSystemSettings,
): DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) {
        settings.logger.logVerbose("JGOSystemSettings") { "Location settings declined" }
        settings.pendingContinuation?.resume(false)
        settings.pendingContinuation = null
    }
}
