/*
 * Builds a map intent request from query, latitude, longitude and zoom attributes and launches it.
 * When neither a query nor any coordinate is given, it reports an error instead.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asFloat
import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.Action as IntentRequest
import com.calreren.sdk.report.JGOReportEventType

internal class JGOADMap(private val params: ActionParams) : Action {

    override suspend fun execute(context: SdkContext) {
        val map = IntentRequest.Map2(
            params.resolveAttribute(0).asString(),
            params.resolveAttribute(1).asDouble(),
            params.resolveAttribute(2).asDouble(),
            params.resolveAttribute(3).asInt()
        )

        // Launching needs a non-blank query or at least one coordinate, so a blank query with only
        // lat set still launches.
        if (map.query.isNullOrBlank() && map.lat == null && map.lng == null) {
            context.report.reportError(JGOReportEventType.SMS, "Missing query or lat/lng params")
        } else {
            context.intents.launch(map)
        }
    }

    /**
     * The attributes are resolved again on each call, so the text shows their current values.
     */
    override fun toString(): String {
        return "MAP>" +
                "q=${params.resolveAttribute(0).asString()}," +
                "lat=${params.resolveAttribute(1).asFloat()}," +
                "lng=${params.resolveAttribute(2).asFloat()}," +
                "zoom=${params.resolveAttribute(3).asInt()}"
    }
}
