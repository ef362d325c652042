package com.calreren.sdk.report

import kotlinx.serialization.Serializable

/**
 * Represents a report which has not yet been sent.
 *
 * @property id The identifier of this report's origin.
 * @property apiKey The application used to generate this report.
 * @property sessionKey The session key used to generate this report, or null if none was set.
 * @property report The report string itself.
 */
@Serializable
public data class JGOReport(
    public val id: String,
    public val timeStamp: Long,
    public val apiKey: String,
    public val sessionKey: String?,
    public val report: String
) {
    /**
     * Takes the same fields with timeStamp last. Its parameter types come in a different order
     * from the primary constructor's, so both overloads can exist and positional calls resolve by
     * type.
     */
    public constructor(
        id: String,
        apiKey: String,
        sessionKey: String?,
        report: String,
        timeStamp: Long,
    ): this (
        id,
        timeStamp,
        apiKey,
        sessionKey,
        report,
    )
}
