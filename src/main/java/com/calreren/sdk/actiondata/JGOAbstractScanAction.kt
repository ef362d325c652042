/*
 * Provides the shared follow-up step for scan actions. A subclass supplies the placeholder text
 * and the index where its own tokens end. Once its scan finishes, it passes the result to
 * doSubsequentActionIfAny. That method rebuilds an action from the remaining tokens, with the
 * result put in, and hands it to the action queue under the same box and cause type.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.network.models.JGOActionModel
import com.calreren.sdk.report.JGOReportEventType

internal abstract class JGOAbstractScanAction(
    val params: ActionParams
) : Action {
    abstract val placeholder: String

    abstract val paramIndex: Int

    suspend fun doSubsequentActionIfAny(context: SdkContext, scanResult: String?) {
        // A null result reports nothing and runs no follow-up.
        if (scanResult == null) {
            context.logger.debug("JGOAbstractScanAction", null) { "Scan returned null, skipping action" }
        } else {
            context.report.reportInfo(JGOReportEventType.SCAN, "scanResult= $scanResult")

            // The tokens after the scan's own ones are the follow-up action; those containing the
            // placeholder are replaced by the scan result
            val params = params.model.tokens.drop(
                paramIndex
            ).mapNotNull {
                // Each matching token is replaced whole, not just its placeholder part. For
                // example, with paramIndex 2, placeholder "{code}" and tokens [a, b, "open",
                // "x{CODE}y"], the result is ["open", scanResult]. mapNotNull also drops any null
                // tokens.
                when {
                    (it as? String)?.contains(placeholder, ignoreCase = true) == true -> scanResult
                    else -> it
                }
            }
            val subsequentAction = JGOActionModel(params)
            val subsequentParams = ActionParams.fromModel(this.params.box, subsequentAction, this.params.causeType)
            // If the rebuilt tokens do not form a valid action, nothing is queued and nothing is
            // logged.
            if (subsequentParams != null) {
                context.logger.debug("JGOAbstractScanAction", null) { "Executing subsequent action $subsequentParams..." }
                context.actionQueue.executeRequest(subsequentParams)
            }
        }
    }
}
