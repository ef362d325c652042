/*
 * Converts between epoch-millisecond Timestamps and text written with PHP date format characters,
 * in a named time zone. parseTimeZone turns a zone id into a TimeZone, and both other methods call
 * it before building any calendar or formatter. parseDate rewrites the PHP format as a
 * SimpleDateFormat pattern and parses with it. formatDateWithPhpFormat splits the instant into
 * local date and time fields in the resolved zone, then expands each format character on its own,
 * passing locale-dependent names to SimpleDateFormat or DateFormat.
 */
package com.calreren.sdk.util

import com.calreren.sdk.infra.JGOLocale
import com.calreren.sdk.infra.toJavaLocale
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object JGOAndroidDateUtils {
    /**
     * A null or blank id gives the device default zone with nothing logged; an id that getTimeZone
     * does not know is logged and then also replaced by the default.
     */
    fun parseTimeZone(id: String?): TimeZone {
        var tz: TimeZone? = null
        if (id != null && !id.isBlank()) {
            tz = TimeZone.getTimeZone(id)
            if (tz != null) {
                // Validate the timezone. getTimeZone will return the "GMT" zone if it is not valid.
                // Use the provided string to determine if it was actually valid.
                if (tz.id == "GMT" && !id.equals("utc", ignoreCase = true) && !id.equals("gmt", ignoreCase = true)) {
                    tz = null
                }
            }
            if (tz == null) {
                logException(RuntimeException("Couldn't find timezone: '$id'"))
            }
        }
        // Every path ends here, so the caller always gets a usable zone and never null.
        tz = tz ?: TimeZone.getDefault()
        return tz
    }

    fun parseDate(
        dateString: String?,
        phpDateFormat: String?,
        locale: Locale?,
        timeZone: String?,
    ): Timestamp? {
        // Null or empty text or format yields null before any formatter is built.
        if (dateString.isNullOrEmpty() || phpDateFormat.isNullOrEmpty()) return null

        // Convert the PHP format characters to a SimpleDateFormat pattern
        val dateFormat = phpDateFormat.asSequence()
            .map { c ->
                when (c) {
                    'd' -> "dd"
                    'D' -> "EEE"
                    'j' -> "d"
                    'l' -> "E"
                    'F' -> "MMMM"
                    'm' -> "MM"
                    'M' -> "MMM"
                    'n' -> "M"
                    'Y' -> "yyyy"
                    'y' -> "yy"
                    'a', 'A' -> "a"
                    'g' -> "h"
                    'G' -> "H"
                    'h' -> "hh"
                    'H' -> "HH"
                    'i' -> "mm"
                    's' -> "ss"
                    'v' -> "SSS"
                    'e', 'T' -> "z"
                    'O' -> "Z"
                    'P' -> "XXX"
                    // No SimpleDateFormat equivalent; passed through unchanged
                    'N', 'S', 'w', 'z', 'W', 't', 'L', 'o', 'B', 'u', 'I', 'Z', 'c', 'r', 'U' -> c
                    else -> c
                }
            }
            .joinToString("")

        val timestamp =
            try {
                // The resolved zone applies to text that carries no zone of its own; only a
                // ParseException is caught and logged, and it turns into a null result.
                SimpleDateFormat(dateFormat, locale)
                    .apply { this.timeZone = parseTimeZone(timeZone) }
                    .parse(dateString)
                    ?.time
            } catch (e: ParseException) {
                logException(e)
                null
            }
        return timestamp?.let(::Timestamp)
    }

    /**
     * Formats [instant] using PHP date format characters.
     */
    fun formatDateWithPhpFormat(
        instant: Timestamp?,
        format: String,
        timeZone: String?,
        locale: JGOLocale,
    ): String {
        val actualLocale = locale.toJavaLocale()
        // A null instant gives an empty string, but the locale has already been converted above.
        if (instant == null) return ""

        val date = Date(instant.millis)
        val actualTimeZone = parseTimeZone(timeZone)
        // Setting the calendar to the resolved zone makes every field below read as wall-clock
        // time in that zone, not in the device zone.
        val calendar = GregorianCalendar(actualTimeZone).apply {
            time = date
        }
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, and March (2) becomes 3.
        val jgoDate = JGODate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
        )
        val jgoTime = JGOTime(
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MILLISECOND),
        )

        // An empty format gets a fixed English pattern when the language is "en", ignoring case;
        // for any other language the return inside the lambda exits the whole function with a LONG
        // date and SHORT time from DateFormat, skipping the expansion below.
        val formatToUse =
            format.ifEmpty {
                if ("en".equals(actualLocale.language, true)) {
                    "F j, Y, g:i a"
                } else {
                    val fmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, actualLocale)
                    fmt.timeZone = actualTimeZone
                    return fmt.format(date)
                }
            }

        // Builds a new formatter on each call, with the same zone and locale, always formatting
        // the same instant.
        fun simpleDateFormat(format: String): String {
            return SimpleDateFormat(format, actualLocale).run {
                this.timeZone = actualTimeZone
                this.format(date)
            }
        }

        // Each character is replaced by itself; there is no escape handling, so a backslash is
        // copied and the character after it is still expanded, and characters not listed pass
        // through unchanged.
        return formatToUse
            .asSequence()
            .map {
                when (it) {
                    // Day
                    'd' -> jgoDate.day.toString().padStart(2, '0')
                    'D' -> simpleDateFormat("EEE")
                    'j' -> jgoDate.day.toString()
                    'l' -> simpleDateFormat("EEEE")
                    'N' -> "${calendar.get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }}"
                    'S' -> {
                        // The suffix appears only when the language is exactly "en"; day 22 gives
                        // 22 % 10 = 2 and is not 12, so "nd", while 11, 12 and 13 all give "th".
                        when (locale.language) {
                            "en" -> {
                                when {
                                    jgoDate.day % 10 == 1 && jgoDate.day != 11 -> "st"
                                    jgoDate.day % 10 == 2 && jgoDate.day != 12 -> "nd"
                                    jgoDate.day % 10 == 3 && jgoDate.day != 13 -> "rd"
                                    else -> "th"
                                }
                            }
                            else -> ""
                        }
                    }
                    'w' -> "${calendar.get(Calendar.DAY_OF_WEEK) - 1}"
                    'z' -> (calendar.get(Calendar.DAY_OF_YEAR) - 1).toString()

                    // Week
                    'W' -> {
                        // Weeks start on Monday, and week 1 needs at least four days in the year.
                        // This Calendar is set to the resolved zone.
                        Calendar.getInstance(actualTimeZone)
                            .apply {
                                // A separate calendar is used so the week rules set here leave the
                                // shared calendar's fields unchanged.
                                timeInMillis = instant.millis
                                minimalDaysInFirstWeek = 4
                                firstDayOfWeek = Calendar.MONDAY
                            }
                            .get(Calendar.WEEK_OF_YEAR).toString()
                    }

                    // Month
                    'F' -> simpleDateFormat("MMMM")
                    'm' -> jgoDate.month.toString().padStart(2, '0')
                    'M' -> simpleDateFormat("MMM")
                    'n' -> jgoDate.month.toString()
                    't' -> calendar.getActualMaximum(Calendar.DAY_OF_MONTH).toString()

                    // Year
                    'L' -> if (calendar.isLeapYear(calendar.get(Calendar.YEAR))) "1" else "0"
                    'o' -> {
                        val day = calendar.get(Calendar.DAY_OF_MONTH)
                        val dow = calendar.get(Calendar.DAY_OF_WEEK)
                        val now = instant.millis
                        // The day terms cancel, leaving 3 - (dow + 5) % 7 days, which moves to the
                        // Thursday of the same Monday-based week; Sunday (1) gives 3 - 6 = -3 days
                        // and Wednesday (4) gives +1, and that Thursday's year is the year
                        // printed.
                        val adj = (day - (dow + 5) % 7 + 3 - day) * 24 * 60 * 60 * 1000L
                        Calendar.getInstance(actualTimeZone).let {
                            it.time = Date(now + adj)
                            it.get(Calendar.YEAR).toString()
                        }
                    }
                    'Y' -> jgoDate.year.toString().padStart(4, '0')
                    'y' -> (jgoDate.year % 100).toString().padStart(2, '0')

                    // Time
                    'a' -> simpleDateFormat("a").lowercase()
                    'A' -> simpleDateFormat("a")
                    'B' -> ""
                    'g' -> ((jgoTime.hour % 12).let { if (it == 0) 12 else it }).toString()
                    'G' -> jgoTime.hour.toString()
                    'h' ->
                        ((jgoTime.hour % 12).let { if (it == 0) 12 else it }).toString().padStart(2, '0')
                    'H' -> jgoTime.hour.toString().padStart(2, '0')
                    'i' -> jgoTime.minute.toString().padStart(2, '0')
                    's' -> jgoTime.second.toString().padStart(2, '0')
                    'u' -> (jgoTime.millisecond * 1000).toString().padStart(6, '0')
                    'v' -> jgoTime.millisecond.toString().padStart(3, '0')

                    // Full Date / Time
                    'c' -> kotlinx.datetime.Instant.fromEpochMilliseconds(instant.millis).toString()
                    'r' -> simpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z")
                    'U' -> (instant.millis / 1000).toString()
                    'x' -> DateFormat.getDateInstance(DateFormat.LONG, actualLocale).run {
                        this.timeZone = actualTimeZone
                        this.format(date)
                    }
                    'X' -> {
                        val formattedTime = DateFormat.getTimeInstance(DateFormat.SHORT, actualLocale).run {
                            this.timeZone = actualTimeZone
                            this.format(date)
                        }
                        // Only English lowercases the short time, turning an "AM" or "PM" marker
                        // into lowercase.
                        if ("en".equals(locale.language, true)) formattedTime.lowercase(actualLocale) else formattedTime
                    }
                    // Timezone
                    'e' -> actualTimeZone.id
                    'I' -> {
                        val date = Date(instant.millis)
                        if (actualTimeZone.inDaylightTime(date)) "1" else "0"
                    }
                    'O' -> simpleDateFormat("Z")
                    'P' -> simpleDateFormat("ZZZZZ")
                    'T' -> simpleDateFormat("z")
                    'Z' -> "${actualTimeZone.getOffset(instant.millis) / 1000}"
                    else -> "$it"
                }
            }
            .joinToString("")
    }
}
