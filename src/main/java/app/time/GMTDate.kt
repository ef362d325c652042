/*
 * Holds one instant split into GMT calendar fields together with its millisecond timestamp.
 * Instances normally come from GMTDateFactory.fromTimestamp.
 */
package app.time

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay

/**
 * A GMT date/time representation.
 */
class GMTDate(
	val seconds: Int,
	val minutes: Int,
	val hours: Int,
	val dayOfWeek: WeekDay,
	val dayOfMonth: Int,
	val dayOfYear: Int,
	val month: Month,
	val year: Int,
	val timestamp: Long
) : Comparable<GMTDate> {

	companion object {
		/**
		 * Initialising the companion calls fromTimestamp(0) and discards the result, which also
		 * initialises GMTDateFactory.
		 */
		init {
			GMTDateFactory.fromTimestamp(0)
		}
	}

	/**
	 * Ordering uses only timestamp, while equals and hashCode check every field.
	 */
	override fun compareTo(other: GMTDate): Int = timestamp.compareTo(other.timestamp)

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is GMTDate) return false

		if (seconds != other.seconds) return false
		if (minutes != other.minutes) return false
		if (hours != other.hours) return false

		if (dayOfWeek != other.dayOfWeek) return false
		if (dayOfMonth != other.dayOfMonth) return false
		if (dayOfYear != other.dayOfYear) return false

		if (month != other.month) return false
		if (year != other.year) return false
		if (timestamp != other.timestamp) return false

		return true
	}

	/**
	 * Uses the same fields as equals, so equal dates always have equal hashes.
	 */
	override fun hashCode(): Int {
		var result = seconds
		result = 31 * result + minutes
		result = 31 * result + hours
		result = 31 * result + dayOfWeek.hashCode()
		result = 31 * result + dayOfMonth
		result = 31 * result + dayOfYear
		result = 31 * result + month.hashCode()
		result = 31 * result + year
		result = 31 * result + timestamp.hashCode()
		return result
	}

	override fun toString(): String =
		"GMTDate(seconds=$seconds, minutes=$minutes, hours=$hours, dayOfWeek=$dayOfWeek, " +
				"dayOfMonth=$dayOfMonth, dayOfYear=$dayOfYear, month=$month, year=$year, timestamp=$timestamp)"
}
