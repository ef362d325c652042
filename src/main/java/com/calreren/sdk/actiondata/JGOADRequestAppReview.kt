/*
 * Stores the current time from the context's time source in the non-persistent Date variable
 * app_review_requested, with its timestamp updated and observers notified. The variable is
 * declared on every execution before its value is set, and only then is Action.Close launched
 * through the context's intents.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.infra.toTimestamp

internal class JGOADRequestAppReview : Action {
    override suspend fun execute(context: ActionContext) {
        context.variableRepository.declare(
            "app_review_requested",
            JGOVariableValueType.DateType,
            source = null,
            persists = false
        ).setValue(
            value = context.timeSource.toTimestamp(),
            updateTimestamp = true,
            notify = true
        )
        // Launches the in-app review (Action.Close) after recording the review request.
        context.intents.launch(com.calreren.sdk.Action.Close)
    }

    override fun toString(): String {
        return "REQUEST_APP_REVIEW"
    }
}
