/*
 * Reports and launches an email compose action from three attributes: address, subject and body.
 * The address is trimmed and becomes an empty string when absent, with no further check before the
 * report and launch.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.Action as PlatformAction
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.actiondata.asString

internal class JGOADExternalEmail(val params: ActionParams) : Action {

    override suspend fun execute(context: SdkContext) {
        val mailto = params.resolveAttribute(0).asString()?.trim().orEmpty()
        context.report.reportInfoWithEntries(
            JGOReportEventType.MAILTO,
            "send an email",
            hashMapOf("mailto" to mailto)
        )
        // A blank subject or message becomes null, so the platform action receives no value rather
        // than whitespace.
        val subject = params.resolveAttribute(1).asString()?.takeIf { it.isNotBlank() }
        val message = params.resolveAttribute(2).asString()?.takeIf { it.isNotBlank() }
        context.intents.launch(PlatformAction.Email(mailto, subject, message))
    }

    override fun toString(): String {
        return "EXTERNAL_TRIGGER>mMailto:${params.resolveAttribute(0).asString()}"
    }
}
