/*
 * Opens a URI in an external app with optional toolbar and foreground colours and back-button
 * text, falling back to an HTTP URL when the launch is not possible. A null or empty URI is
 * reported as an error. Otherwise the launch is reported before it is tried, and if
 * launchIfPossible returns false the same action is re-targeted at the fallback URL and passed to
 * JGOADExternalUrl.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.Action as PlatformAction
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.actiondata.asColor
import com.calreren.sdk.actiondata.asString

internal class JGOADExternalApp(val params: ActionParams) : Action {
    enum class Parameters {
        URI,
        FALLBACK_URL,
        TOOLBAR_COLOR,
        FOREGROUND_COLOR,
        BACK_BUTTON_TEXT,
    }

    override suspend fun execute(context: SdkContext) {
        val uri = params.resolveEnum(Parameters.URI).asString()
        val fallbackUrl = params.resolveEnum(Parameters.FALLBACK_URL).asString()
        val toolbarColor = params.resolveEnum(Parameters.TOOLBAR_COLOR).asColor()
        val foregroundColor = params.resolveEnum(Parameters.FOREGROUND_COLOR).asColor()
        val backButtonText = params.resolveEnum(Parameters.BACK_BUTTON_TEXT).asString()
        if (uri.isNullOrEmpty()) {
            context.report.reportError(JGOReportEventType.HTTP, "URL is blank")
            return
        }
        val action = PlatformAction.Uri2(uri, toolbarColor, foregroundColor, backButtonText)
        context.report.reportInfoWithEntries(
            JGOReportEventType.HTTP,
            "launch uri",
            hashMapOf(
                "url" to uri
            ),
        )
        if (context.intents.launchIfPossible(action)) {
            return
        }
        // Reached only when the launch was not possible; a blank fallback ends the action with an
        // error report instead.
        if (fallbackUrl.isNullOrBlank()) {
            context.report.reportError(JGOReportEventType.HTTP, "Fallback URL is invalid")
            return
        }
        JGOADExternalUrl.doHttpAction(action.withUri(fallbackUrl), context)
    }

    override fun toString(): String = "OPEN_APP"
}
