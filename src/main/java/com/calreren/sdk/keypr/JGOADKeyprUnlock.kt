/*
 * Reads the action's first attribute as a reservation ID, wraps it in a ReservationId and passes
 * it to the extension's unlock. An absent ID, or one the ReservationId constructor rejects, logs
 * an error and ends the action early.
 */
package com.calreren.sdk.keypr

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.actiondata.asString

class JGOADKeyprUnlock(val params: ActionParams, val keypr: JGOKeyprExtension) : Action {

    override suspend fun execute(context: SdkContext) {
        val reservationIdString = params.resolveAttribute(0).asString()
        // An ID that fails to parse counts as missing
        val reservationId = reservationIdString?.let {
            try {
                ReservationId(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: run {
            context.logger.e("JGOKeypr") { "Missing reservation ID" }
            // This return leaves execute from inside run, so unlock below is reached only with a
            // parsed ID.
            return
        }

        keypr.unlock(reservationId)
    }
}
