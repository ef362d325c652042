/*
 * Wraps milliseconds since the Unix epoch and compares, orders and hashes timestamps only by that
 * count; toString prints an ISO-8601 instant using kotlinx-datetime.
 */
package com.calreren.sdk.util

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Instant

public class Timestamp(val millis: Long): Comparable<Timestamp> {
    override fun toString(): String = Instant.fromEpochMilliseconds(millis).toString()
    val epochSeconds: Long get() = millis / 1000
    val epochMillis: Long get() = millis
    public override operator fun compareTo(other: Timestamp): Int = millis.compareTo(other.millis)
    /**
     * The result is positive when o is later, so going from 1000 to 4500 gives 3.5 seconds.
     */
    fun durationUntil(o: Timestamp): Duration = (o.millis - millis).toDuration(DurationUnit.MILLISECONDS)
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Timestamp) return false
        return millis == other.millis
    }
    override fun hashCode(): Int = millis.hashCode()
}
