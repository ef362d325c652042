package com.calreren.sdk.box

import app.support.AppUtils
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.util.Timestamp

/**
 * Small helpers the replicator uses for its list view time report and its expression checks.
 */
internal object CoreUtils {
    /** The clock's current time. */
    fun now(clock: Clock): Timestamp = AppUtils.toTimestamp(clock)

    /** The value's text form (for an expression evaluator, its expression text). */
    fun toStringValue(value: Any?): String = value.toString()
}
