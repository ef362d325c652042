/*
 * Turns an ISO-8601 style date string into a Timestamp of epoch milliseconds, trying strict parses
 * first and looser ones after. Text with an offset or Z is read as an instant, and text without
 * one is read as local time in the zone from resolveZone. Compact forms such as YYYYMMDD, HHMM and
 * +HHMM are rewritten into the extended form before two more tries. A date with no time becomes
 * the start of that day in the zone, and text that fails every strategy yields null.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.util.Timestamp
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant

class IsoDateParser {
    companion object {
        @JvmStatic
        fun parseIsoDate(iso8601DateString: String, timezoneString: String?): Timestamp? {
            try {
                val epochMillis = Instant.parse(iso8601DateString).toEpochMilliseconds()
                return Timestamp(epochMillis)
            } catch (e: IllegalArgumentException) {
                // Fall through to other parsing strategies
                val timeZoneKotlinx = resolveZone(timezoneString)
                // The zone resolved just above is used by every local-time fallback below.
                try {
                    val ldt = LocalDateTime.parse(iso8601DateString)
                    val valueZoned = ldt.toInstant(timeZoneKotlinx)
                    val epochMillis = valueZoned.toEpochMilliseconds()
                    return Timestamp(epochMillis)
                } catch (e: IllegalArgumentException) {
                    // Fall through to other parsing strategies
                    if (iso8601DateString.contains("T")) {
                        // Has a time part, possibly followed by an offset
                        val dividerChars = arrayOf("Z", "+", "-")
                        val tIndex = iso8601DateString.indexOf("T")
                        // Only the text after the first T is split on Z, + and -, so hyphens in
                        // the date part never split it; tokens[1] is the time before any offset.
                        val tokens = listOf(iso8601DateString.substring(0, tIndex)) +
                            iso8601DateString.substring(tIndex + 1).split(*dividerChars)
                        var datePart = tokens[0]
                        if (datePart.length == 8 && !datePart.contains("-")) {
                            // datePart is of the format YYYYMMDD, convert to YYYY-MM-DD
                            datePart =
                                datePart.substring(0, 4) + "-" + datePart.substring(4, 6) + "-" + datePart.substring(
                                    6,
                                    8,
                                )
                        }

                        var timePart = tokens[1]
                        // Splitting into pairs also handles seconds, so "123045" becomes
                        // "12:30:45".
                        if (!timePart.contains(":")) {
                            // Convert a compact time like "1230" to "12:30"
                            timePart = timePart.chunked(2).joinToString(":")
                        }
                        // The offset is everything after the date, the T and the time: for an
                        // 8-character date followed by "T1230+0500" it starts at 8 + 4 + 1 = 13
                        // and is "+0500", and with no offset it is empty.
                        var tzOffsetPart = iso8601DateString.substring(
                            tokens[0].length + tokens[1].length + 1,
                        )
                        if (tzOffsetPart.length == 5 && !tzOffsetPart.contains(":")) {
                            // Convert an offset like +0500 to +05:00
                            tzOffsetPart = tzOffsetPart.substring(0, 3) + ":" + tzOffsetPart.substring(3)
                        }
                        val converted = datePart + "T" + timePart + tzOffsetPart
                        try {
                            val epochMillis = Instant.parse(converted).toEpochMilliseconds()
                            return Timestamp(epochMillis)
                        } catch (e: IllegalArgumentException) {
                            // A converted string without an offset fails as an instant and is read
                            // here as local time in the resolved zone.
                            try {
                                val ldt = LocalDateTime.parse(converted)
                                val valueZoned = ldt.toInstant(timeZoneKotlinx)
                                val epochMillis = valueZoned.toEpochMilliseconds()
                                return Timestamp(epochMillis)
                            } catch (e: IllegalArgumentException) {
                                // Fall through to other parsing strategies
                            }
                        }
                    } else {
                        // It may be just a date?
                        try {
                            val ld = LocalDate.parse(iso8601DateString)
                            val utcInstant = ld.atStartOfDayIn(timeZoneKotlinx)
                            val epochMillis = utcInstant.toEpochMilliseconds()
                            return Timestamp(epochMillis)
                        } catch (e: IllegalArgumentException) {
                            // Fall through to other parsing strategies
                        }
                    }
                }
            }
            return null
        }

        /**
         * A null, blank or unrecognised zone ID falls back to the system default zone, so callers
         * always get a zone.
         */
        fun resolveZone(zoneString: String?): TimeZone {
            return when {
                // Case: No zone provided or empty string
                zoneString.isNullOrBlank() -> TimeZone.currentSystemDefault()

                // Case: Valid zone ID string
                else -> try {
                    TimeZone.of(zoneString)
                } catch (e: IllegalArgumentException) {
                    TimeZone.currentSystemDefault()
                }
            }
        }
    }
}
