/*
 * Reads calendar-event fields from action parameters keyed by the Parameters enum and checks the
 * required ones. If they are present, it launches an add-to-calendar action; otherwise it reports
 * an error and shows a failure dialog. Start and end are resolved to timestamps through a
 * CurrentTimeProvider built from the context's variable repository and time source.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asBoolean
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.actiondata.asTimestamp
import com.calreren.sdk.monitor.CurrentTimeProvider
import com.calreren.sdk.Action
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.JGODialog

class JGOADAddToCalendar(private val params: ActionParams) : ActionData {
    override suspend fun execute(context: SdkContext) {
        val title = params[Parameters.TITLE].asString()
        // A separate CurrentTimeProvider is created for start and for end. Both use the same
        // repository and time source.
        val start = params[Parameters.START_DATE].asTimestamp(CurrentTimeProvider(context.variableRepository, context.timeSource))
        val end = params[Parameters.END_DATE].asTimestamp(CurrentTimeProvider(context.variableRepository, context.timeSource))
        // A null all-day flag or alarm flag becomes false, so these two never block the launch.
        val allDay = params[Parameters.IS_ALL_DAY].asBoolean() ?: false
        val alarm = params[Parameters.ALARM].asBoolean() ?: false
        val location = params[Parameters.LOCATION].asString()
        val notes = params[Parameters.NOTES].asString()
        val url = params[Parameters.URL].asString()

        // Title, start and end are required, and a whitespace-only title such as "  " also fails.
        // Location, notes and url may stay null and are passed on as they are.
        if (title.isNullOrBlank() || start == null || end == null) {
            context.report.reportInfo(
                JGOReportEventType.ERROR,
                "Missing parameters: add_to_calendar('$title', $start,$end, ...)"
            )
            context.dialogs.await(
                JGODialog.Message(
                    "Sorry, something went wrong. This event was not added to your calendar.",
                )
            )
            return
        }

        context.intents.launch(
            Action.AddToCalendar(
                title = title,
                startInstant = start,
                endInstant = end,
                isAllDay = allDay,
                alarm = alarm,
                location = location,
                notes = notes,
                url = url
            )
        )
    }

    /**
     * Reads start and end with asString instead of asTimestamp. That way toString needs no
     * SdkContext or time provider.
     */
    override fun toString() = "AddToCalendar(" +
            "title=${params[Parameters.TITLE].asString()}, " +
            "start=${params[Parameters.START_DATE].asString()}, " +
            "end=${params[Parameters.END_DATE].asString()})"

    enum class Parameters {
        TITLE,
        START_DATE,
        END_DATE,
        IS_ALL_DAY,
        ALARM,
        LOCATION,
        NOTES,
        URL
    }
}
