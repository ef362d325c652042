/*
 * Asks the user to confirm emailing a reservation's folio, then requests it through the extension.
 * Each step waits on a dialog, in this order: parse the ID, pick the email, check it is not blank,
 * confirm, request, then report the result.
 */
package com.calreren.sdk.keypr

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.actiondata.asString

class JGOADKeyprEmailFolio(val params: ActionParams, val keypr: JGOKeyprExtension) : Action {

    override suspend fun execute(context: SdkContext) {
        // An ID that fails to parse counts as missing
        val reservationId = params.resolveAttribute(0).asString()
            ?.let {
                try {
                    ReservationId(it)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
            ?: run {
                context.logger.e("JGOKeypr") { "Missing reservation ID" }
                // This return leaves execute from inside run, so nothing after this point runs
                // without a parsed ID.
                return
            }
        // Falls back to the extension's account email when none is given
        val email = params.resolveAttribute(1).asString()
            ?.takeIf { !it.isNullOrBlank() }
            ?: keypr.accountEmail()
        // The account email used as a fallback can itself be blank, so this check comes after the
        // fallback. In that case the user sees a message and no request is sent.
        if (email.isBlank()) {
            context.logger.e("JGOKeypr") { "Missing email" }
            context.dialogs.await(
                JGODialog.Message(
                    title = "Missing Email Address",
                    msg = "There’s no email address associated with this account."
                )
            )
            return
        }
        // await gives back the user's choice, and false means they pressed Cancel.
        val confirmed = context.dialogs.await(
            JGODialog.Confirm(
                message = """Request a copy of your folio to be emailed to $email?""",
                title = "Request Folio",
                denyBtn = "Cancel",
                confirmBtn = "Email Folio"
            )
        )
        if (!confirmed) return
        // Only JGOKeyprError is turned into the error dialog. Any other exception from emailFolio
        // or from the dialogs leaves execute.
        try {
            keypr.emailFolio(reservationId, email)
            context.dialogs.await(
                JGODialog.Message(
                    title = "Folio Requested",
                    msg = "We’ve received your request. Please allow up to 24 hours for your folio email to arrive.",
                )
            )
        } catch (e: JGOKeyprError) {
            context.dialogs.await(
                JGODialog.Message(
                    title = "Error Requesting Folio",
                    msg = "There was an unexpected error requesting your folio.",
                )
            )
        }
    }
}
