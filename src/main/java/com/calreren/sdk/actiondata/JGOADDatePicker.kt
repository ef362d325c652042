/*
 * Implements a date/time picker action: it reads up to twelve positional attributes, shows the
 * picker dialog that matches the requested type and returns the chosen moment as a Timestamp.
 * Before showing the dialog, execute orders the min/max bounds and builds a preselected value from
 * a source box's text or from the current time. Dialogs run on the foreground dispatcher. A half
 * the dialog did not ask for is filled from the current time, and the result may be written back,
 * formatted, into a target box through a SET_LAYER_PROPERTY action.
 */
package com.calreren.sdk.actiondata

import app.support.AppUtils
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.JGODatePickerMode
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.util.JGODate
import com.calreren.sdk.util.JGOTime
import com.calreren.sdk.util.JgoDateTime
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.actiondata.asBox
import com.calreren.sdk.monitor.CurrentTimeProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class JGOADDatePicker(
    val params: ActionParams
) : Action {

    enum class DatePickerType {
        DATE_TIME,
        DATE,
        TIME;

        companion object
    }

    override suspend fun execute(actionContext: ActionContext): Timestamp? {
        // Only "date" and "time" (any case) select those types; null or any other value falls
        // through to DATE_TIME.
        val dateOrTimeType = params.resolveAttribute(0).asString()
        val type = if (dateOrTimeType.equals("date", ignoreCase = true)) {
            DatePickerType.DATE
        } else if (dateOrTimeType.equals("time", ignoreCase = true)) {
            DatePickerType.TIME
        } else {
            DatePickerType.DATE_TIME
        }
        val initialDateBoxID = params.resolveAttribute(1).asBox()
        // The source and target attribute names default to "text" when unset, while blank formats
        // fall back to getDefaultFormat for the resolved type.
        val initialDateBoxAttribute = params.resolveAttribute(2).asString() ?: "text"
        val initialDateBoxFormat =
            params.resolveAttribute(3).asString()?.takeIf { it.isNotBlank() }
                ?: getDefaultFormat(type)
        val updateDateBoxID = params.resolveAttribute(4).asBox()
        val updateDateBoxAttribute = params.resolveAttribute(5).asString() ?: "text"
        val updateDateBoxFormat =
            params.resolveAttribute(6).asString()?.takeIf { it.isNotBlank() }
                ?: getDefaultFormat(type)

        val title = params.resolveAttribute(7).asString()
        // Each bound gets its own CurrentTimeProvider built from the same variable repository and
        // time source.
        val minDate = params.resolveAttribute(8).asTimestamp(
            CurrentTimeProvider(actionContext.variableRepository, actionContext.timeSource)
        )
        val maxDate = params.resolveAttribute(9).asTimestamp(
            CurrentTimeProvider(actionContext.variableRepository, actionContext.timeSource)
        )

        val timezoneString = params.resolveAttribute(10).asString()
        val datePickerModeString = params.resolveAttribute(11).asString()
        // A null or unrecognised mode string yields SPINNER.
        val mode = when {
            datePickerModeString.equals("calendar", ignoreCase = true) -> JGODatePickerMode.CALENDAR
            datePickerModeString.equals("clock", ignoreCase = true) -> JGODatePickerMode.CALENDAR
            datePickerModeString.equals("text", ignoreCase = true) -> JGODatePickerMode.TEXT
            else -> JGODatePickerMode.SPINNER
        }

        // Bounds are swapped only when both are present and reversed, e.g. min 500 and max 200
        // become 200..500; a single bound passes through unchanged.
        val (minDateFixed, maxDateFixed) = if (minDate == null || maxDate == null) {
            minDate to maxDate
        } else if (minDate > maxDate) {
            maxDate to minDate
        } else {
            minDate to maxDate
        }

        // A null bound stays null here and is replaced later by MIN_DATE/MAX_DATE, or by those
        // dates at midnight and end of day for DATE_TIME.
        val minDateTime = minDateFixed?.let { actionContext.locale.toLocalDateTime(it, timezoneString) }
        val maxDateTime = maxDateFixed?.let { actionContext.locale.toLocalDateTime(it, timezoneString) }

        val dateText = initialDateBoxID?.getAttribute(
            JGONodeAttributeKey.lookupByJsonName(initialDateBoxAttribute),
            JGOExpressionContext.EMPTY
        )
        // The current time clamped into the fixed range is the fallback preselection. Text parsed
        // from the source box wins when it parses with initialDateBoxFormat; if there is no source
        // box or parsing returns null, the clamped time is used instead.
        val selectedDate = AppUtils.toTimestamp(actionContext.timeSource).coerceIn(
            minDateFixed,
            maxDateFixed
        ).let { timestamp ->
            dateText?.let { text ->
                val number = actionContext.locale.parseDate(
                    text.toString(),
                    initialDateBoxFormat,
                    actionContext.localeSettings.getLocale(),
                    null
                )
                actionContext.locale.toLocalDateTime(number ?: timestamp, timezoneString)
            } ?: actionContext.locale.toLocalDateTime(timestamp, timezoneString)
        }

        actionContext.logger.log(LOGTAG, null) {
            "selectedDate=$selectedDate,range=$minDateTime-$maxDateTime"
        }

        return withContext(actionContext.executor.foregroundDispatcher) {
            try {
                // Each branch yields a (date, time) pair with null for the half that its dialog
                // does not produce. The TIME dialog receives no range, and only DATE and DATE_TIME
                // are bounded.
                val (date, time) = when (type) {
                    DatePickerType.DATE -> {
                        actionContext.dialogs.await(
                            JGODialog.DatePicker(
                                title = title,
                                selectedDate = selectedDate.date,
                                start = minDateTime?.date ?: JGOADDatePicker.MIN_DATE,
                                end = maxDateTime?.date ?: JGOADDatePicker.MAX_DATE,
                                datePickerMode = mode
                            )
                        ).let { it to null }
                    }
                    DatePickerType.TIME -> {
                        actionContext.dialogs.await(
                            JGODialog.TimePicker(
                                title = title,
                                selectedDate = selectedDate.time,
                                inputMode = mode
                            )
                        ).let { null to it }
                    }
                    DatePickerType.DATE_TIME -> {
                        actionContext.dialogs.await(
                            JGODialog.DateTimePicker(
                                title = title,
                                selectedDate = selectedDate,
                                start = minDateTime ?: JgoDateTime(
                                    JGOADDatePicker.MIN_DATE, JGOTime.MIDNIGHT
                                ),
                                end = maxDateTime ?: JgoDateTime(
                                    JGOADDatePicker.MAX_DATE, JGOTime.END_OF_DAY
                                ),
                                inputMode = mode
                            )
                        ).let { it.date to it.time }
                    }
                }
                actionContext.logger.log(LOGTAG, null) { "Date/Time chosen: $date $time" }

                // Missing halves come from the current moment in the same timezone, e.g. a TIME
                // pick of 14:30 combines with today's date.
                val now = actionContext.locale.toLocalDateTime(
                    AppUtils.toTimestamp(actionContext.timeSource),
                    timezoneString
                )
                val dateValue = JgoDateTime(
                    date = date ?: now.date,
                    time = time ?: now.time
                )
                // Converted back using the same timezoneString that produced the local values, so
                // the zone is consistent on both sides.
                val result = actionContext.locale.toTimestamp(
                    dateValue,
                    timezoneString
                )
                // The target box receives the result formatted with updateDateBoxFormat. The
                // update is queued as a separate action, and the result is returned whether or not
                // a target exists.
                if (updateDateBoxID != null) {
                    val action = JGOADSetLayerProperty(
                        params.box,
                        updateDateBoxID,
                        updateDateBoxAttribute,
                        actionContext.locale.formatDate(
                            result,
                            updateDateBoxFormat,
                            null,
                            actionContext.localeSettings.getLocale()
                        )
                    )
                    actionContext.logger.log(LOGTAG, null) { "Updating target box: $action" }
                    actionContext.actionQueue.executeTypedAction(
                        JGOActionType.SET_LAYER_PROPERTY,
                        action
                    )
                }
                result
            } catch (ex: CancellationException) {
                // A cancelled picker yields no value; a cancelled caller propagates.
                currentCoroutineContext().ensureActive()
                null
            }
        }
    }

    override fun toString() = "DATE_PICKER"

    companion object {
        private const val LOGTAG = "JGOADDatePicker"
        /**
         * Fallback range used when a bound attribute is missing or does not resolve.
         */
        private val MIN_DATE = JGODate(1900, 1, 1)
        private val MAX_DATE = JGODate(2100, 12, 31)

        /**
         * These formats serve both for parsing the initial box text and for formatting the update
         * text when the matching attribute is null or blank.
         */
        private fun getDefaultFormat(type: DatePickerType) = when(type) {
            DatePickerType.DATE -> "m/d/Y"
            DatePickerType.TIME -> "H:i"
            DatePickerType.DATE_TIME -> "m/d/Y H:i"
        }
    }
}
