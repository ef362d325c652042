/*
 * Runs each Action through a suspend predicate on the executor's foreground dispatcher and, when
 * the predicate returns false, handles the failure. launch chains the two steps: launchIfPossible
 * gives the Boolean, and onFailureToLaunch logs, may report an error and may show a message
 * dialog. Callers that want to handle failure themselves can call launchIfPossible directly and
 * skip the built-in handling.
 */
package com.calreren.sdk

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.tasks.JGOExecutor
import kotlinx.coroutines.withContext

class JGOIntents internal constructor(
    val launcher: SuspendPredicate<Action>,
    val logger: JGOLogger,
    val reports: JGOReports,
    val dialogs: JGODialogs,
    val executor: JGOExecutor
) {
    suspend fun launch(action: Action) {
        if (!launchIfPossible(action)) {
            onFailureToLaunch(action)
        }
    }

    /**
     * The predicate runs inside withContext, so this caller suspends until the predicate finishes
     * on the foreground dispatcher, whatever thread the caller started on.
     */
    suspend fun launchIfPossible(intent: Action): Boolean =
        withContext(executor.foregroundDispatcher) { launcher.test(intent) }

    // Logs the failure, reports it where an event type applies and shows the user a message if there is one.
    suspend fun onFailureToLaunch(action: Action) {
        logger.debug("JGOIntents", null) { "Could not launch intent: $action" }
        // Each branch yields a pair of user message and report event type, and a null in either
        // slot skips that step. For example, Back shows a dialog but sends no report, and Close
        // only gets the debug log above.
        when (val type = action) {
            Action.Back -> "Sorry, we're unable to take you app settings." to null
            is Action.Map2 -> "Sorry, we're unable to your maps app." to JGOReportEventType.MAP
            is Action.Dial -> "Sorry, we're unable to open your phone app." to JGOReportEventType.TEL
            is Action.AddToCalendar -> "Sorry, we're unable to open your calendar app." to null
            is Action.Uri2 -> "Sorry, we're unable to open this app." to JGOReportEventType.HTTP
            is Action.Sms -> "Sorry, we're unable to open your messaging app." to JGOReportEventType.SMS
            is Action.Email -> "Sorry, we're unable to open your email app." to JGOReportEventType.MAILTO
            is Action.Download -> "Sorry, there was an error trying to save this file." to null
            Action.Close -> null to null
        }.also { (userMessage, eventType) ->
            eventType?.let { reports.reportError(eventType, "Could not launch intent: $action") }
            if (!userMessage.isNullOrBlank()) {
                dialogs.await(JGODialog.Message(userMessage))
            }
        }
    }

    companion object
}
