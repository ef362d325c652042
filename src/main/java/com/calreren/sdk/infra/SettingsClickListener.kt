/*
 * Dialog click handler that opens the system app-details settings screen for the host app.
 */
package com.calreren.sdk.infra

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class SettingsClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    /**
     * The pressed button is ignored, so every button of the dialog opens the same screen.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The package URI names this app so the details page opens for it. CLEAR_TASK only takes
        // effect together with NEW_TASK.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(
                    Uri.fromParts(
                        /* scheme = */ "package",
                        /* ssp = */ activity.packageName,
                        /* fragment = */ null
                    )
                )
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
        )
    }
}
