package com.calreren.sdk.actiondata

import com.calreren.sdk.Action.Uri2
import com.calreren.sdk.report.JGOReportEventType
import kotlinx.coroutines.withContext
import property.PropertyCode
import android.util.Base64
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.actiondata.asString

class JGOADExternalUrl(val params: ActionParams) : Action {
    companion object {
        fun actionForUrl(url: String): Action {
            return JGOAction {
                withContext(executor.foregroundDispatcher) {
                    doHttpAction(Uri2(uri = url, successAction = null, errorAction = null, targetScreen = null), this@JGOAction)
                }
            }
        }

        // Escapes a value so it can be placed inside a JSON string literal.
        private fun escapeJson(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")

        /**
         * Recursion ends after one level: the fallback URIs are https and match neither fallback
         * branch, so a second failure opens the browser.
         */
        suspend fun doHttpAction(intent: Uri2, context: SdkContext) {
            val uriString = intent.uri
            if (uriString.isBlank()) {
                context.report.reportError(JGOReportEventType.HTTP, "URL is invalid")
                return
            }
            context.report.reportInfoWithEntries(
                type = JGOReportEventType.HTTP,
                description = "launch url",
                optionalEntries = mapOf("url" to uriString)
            )

            val propertyManager = context.propertyManager
            val currentProperty = propertyManager.activePropertyCode
            var finalIntent = intent

            // The bare scheme gets the patron data appended as base64 JSON.
            if (propertyManager.hasProperty(PropertyCode("trop")) && uriString == "appsdk-tw://") {
                val patronId = context.variableRepository.getValue("patronId") as? String ?: ""
                val casino = context.variableRepository.getValue("Casino") as? String ?: ""
                val accNum = context.variableRepository.getValue("AccNum") as? String ?: ""
                val lastName = context.variableRepository.getValue("LName") as? String ?: ""
                val jsonRaw = """{"userId":"${escapeJson(patronId)}","propId":"${escapeJson(casino)}","tropAdvID":"${escapeJson(accNum)}","lastName":"${escapeJson(lastName)}","source":"AppSdk"}"""
                val base64Data = Base64.encodeToString(jsonRaw.encodeToByteArray(), Base64.NO_WRAP)
                // copy replaces only the uri; successAction, errorAction and targetScreen carry
                // over.
                finalIntent = intent.copy(uri = "${intent.uri}appLaunch?data=$base64Data")
            }

            // The fallbacks test finalIntent.uri, not the original uriString. So a rewritten bare
            // scheme that fails to open goes to the campaign page, not to the browser.
            if (context.intents.launchIfPossible(finalIntent)) return

            // The URI could not be opened: fall back to a store page, a web campaign or the browser.
            if (currentProperty.rawValue == "ddaz" && uriString.startsWith("ddc://")) {
                doHttpAction(finalIntent.copy(uri = "https://play.google.com/store/apps/details?id=com.ddi&hl=en"), context)
            } else if (propertyManager.hasProperty(PropertyCode("trop")) && finalIntent.uri.startsWith("appsdk-tw://appLaunch?")) {
                // Keeps the query part, starting at the '?'.
                val data = finalIntent.uri.substring(21)
                doHttpAction(
                    finalIntent.copy(uri = "https://campaign.partner.example/462793601$data"),
                    context,
                )
            } else {
                context.intents.launch(finalIntent)
            }
        }
    }

    override suspend fun execute(context: SdkContext) {
        val url = params.resolveAttribute(0).asString()
        if (url.isNullOrBlank()) {
            context.report.reportError(JGOReportEventType.HTTP, "URL is invalid")
            return
        }
        // The target screen and the two actions are read as strings like the url.
        val intent = Uri2(
            uri = url,
            successAction = params.resolveAttribute(1).asString(),
            errorAction = params.resolveAttribute(2).asString(),
            targetScreen = params.resolveAttribute(3).asString()
        )
        // Runs on the executor's dispatcher, the same as actionForUrl.
        withContext(context.executor.foregroundDispatcher) {
            doHttpAction(intent, context)
        }
    }

    override fun toString(): String = "EXTERNAL_TRIGGER>mUrl:${params.resolveAttribute(0).asString()}"
}
