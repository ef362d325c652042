/*
 * Shows the AXS tickets on the main activity for the AXS action, then reports that they were
 * shown.
 */
package com.calreren.sdk.integration.axs

import androidx.annotation.Keep
import com.axs.sdk.AxsSdk
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.report.JGOReportEventType
import kotlinx.coroutines.withContext

@Keep
class JGOAndroidAXSExtension(
    private val context: AndroidExtensionContext,
) : JGOAXSExtension() {
    /**
     * Shows the tickets over the main activity; anything the SDK throws ends the action with it.
     */
    override suspend fun SdkContext.showTickets() {
        // checkNotNull throws IllegalStateException with this message when no main activity is
        // set.
        val activity = checkNotNull(context.activityInteractor.mainActivity) { "No activity to show the tickets on" }
        // The SDK call runs on the foreground dispatcher. The report below is sent only if the
        // call returns without throwing.
        withContext(executor.foregroundDispatcher) {
            AxsSdk.showTickets(activity)
        }
        report.reportInfo(JGOReportEventType.AXS_SHOW_TICKETS, "Tickets shown")
    }
}
