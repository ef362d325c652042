/*
 * Builds a GMTDate by reading each field from a new GMT Calendar set to the given milliseconds, or
 * left at the current time.
 */
package app.time

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object GMTDateFactory {
	val gmtZone: TimeZone = TimeZone.getTimeZone("GMT")
	fun fromTimestamp(timestamp: Long?): GMTDate {
		val calendar = getCalendar(gmtZone)
		if (timestamp != null) calendar.timeInMillis = timestamp

		val seconds = calendar.get(Calendar.SECOND)
		val minutes = calendar.get(Calendar.MINUTE)
		val hours = calendar.get(Calendar.HOUR_OF_DAY)
		// Calendar counts Sunday as 1 through Saturday as 7; (it + 5) % 7 maps Monday (2) to 0 and
		// Sunday (1) to 6, matching WeekDay's Monday-first order.
		val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK).let { WeekDay.values()[(it + 7 - 2) % 7] }
		val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
		val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
		// Calendar.MONTH is zero-based, so January (0) indexes the first Month constant.
		val month = calendar.get(Calendar.MONTH).let { Month.values()[it] }
		val year = calendar.get(Calendar.YEAR)

		return GMTDate(
			seconds, minutes, hours, dayOfWeek, dayOfMonth, dayOfYear, month, year,
			calendar.timeInMillis
		)
	}

	private fun getCalendar(zone: TimeZone): Calendar = Calendar.getInstance(zone, Locale.ROOT)
}
