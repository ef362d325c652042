/*
 * Reports and launches a phone dial for the number in the TEL parameter, which is trimmed and
 * becomes an empty string when absent; a blank number is reported as an error and nothing is
 * launched.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.Action as PlatformAction
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.actiondata.asString

internal class JGOADExternalDialer(val params: ActionParams) : Action {
    enum class Parameters {
        TEL,
    }

    override suspend fun execute(context: SdkContext) {
        val tel = params.resolveEnum(Parameters.TEL).asString()?.trim().orEmpty()
        if (tel.isBlank()) {
            context.report.reportError(JGOReportEventType.TEL, "number is invalid")
            return
        }
        context.report.reportInfoWithEntries(
            JGOReportEventType.TEL,
            "make a phone call",
            hashMapOf("tel" to tel)
        )
        context.intents.launch(PlatformAction.Dial(tel))
    }

    /**
     * Uses the raw, untrimmed parameter value.
     */
    override fun toString(): String = "EXTERNAL_TRIGGER>mTel:" +
        "${params.resolveEnum(Parameters.TEL).asString()}"
}
