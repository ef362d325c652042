/*
 * Reads the action's first attribute as a reservation ID, wraps it in a ReservationId and passes
 * it to the extension's checkIn. An absent ID, or one the ReservationId constructor rejects, only
 * logs an error.
 */
package com.calreren.sdk.keypr

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.actiondata.asString

class JGOADKeyprCheckIn(val params: ActionParams, val keypr: JGOKeyprExtension) : Action {
    companion object;

    override suspend fun execute(context: SdkContext) {
        // An ID that fails to parse counts as missing
        params.resolveAttribute(0).asString()?.let {
            try {
                ReservationId(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }?.let { reservationId ->
            keypr.checkIn(reservationId)
        } ?: run {
            // This runs only when the ID is null, because checkIn returns Unit, which is never
            // null.
            context.logger.e("JGOADKeyprCheckIn") { "Missing reservationId" }
        }
    }
}
