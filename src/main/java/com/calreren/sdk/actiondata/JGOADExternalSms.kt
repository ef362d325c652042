/*
 * Validates the recipient in attribute 0 and reports it, then launches an SMS to it with the
 * optional message from attribute 1.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.actiondata.asString

class JGOADExternalSms(val params: ActionParams) : Action {
    override suspend fun execute(context: SdkContext) {
        val number = params.resolveAttribute(0).asString()?.trim()
        // A number of only spaces is blank after the trim, so it is reported as an error and
        // nothing is launched.
        if (number.isNullOrBlank()) {
            context.report.reportError(JGOReportEventType.SMS, "number is invalid")
            return
        }
        context.report.reportInfoWithEntries(JGOReportEventType.SMS, "send an SMS", mapOf("sms" to number))
        // A blank message becomes null, so the SMS is launched without a body rather than with an
        // empty one.
        val message = params.resolveAttribute(1).asString().let { if (it.isNullOrBlank()) null else it }
        context.intents.launch(com.calreren.sdk.Action.Sms(recipient = number, message = message))
    }

    /**
     * Shows attribute 0 untrimmed, not the trimmed number that is sent.
     */
    override fun toString(): String = "EXTERNAL_TRIGGER>mSms:${params.resolveAttribute(0).asString()}"
}
