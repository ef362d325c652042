/*
 * Handles the positive button of the location settings dialog by logging and opening the system
 * location settings screen; pendingContinuation stays untouched, and request code 818 tags the
 * result returned to the activity.
 */
package com.calreren.sdk.infra

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class LocationSettingsClickListener(
    private val settings: JGOAndroidSystemSettings,
    private val activity: Activity,
): DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) {
        settings.logger.logVerbose("JGOSystemSettings") { "Opening location settings" }

        activity.startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            818
        )
    }
}
