/*
 * Treats each resolved parameter as a list-typed nested action, builds its params from the same
 * box and cause type, and queues the valid ones in order.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOActionModel

/**
 * InvokeActions(-,-,-,...)
 * - Runs a sequence of actions.
 */
internal class JGOADInvokeActions(
    val params: ActionParams
) : Action {
    override suspend fun execute(context: ActionContext) {
        // Indices stop one short of the token count, so four tokens give parameters 0, 1 and 2.
        for (i in 0 until (params.model.tokens.size - 1)) {
            val value = params.resolveAttribute(i)
            val handlerParams = value
                .getValue(JGONodeAttributeValueType.ListType)
                ?.let { JGOActionModel(it) }
                ?.let { ActionParams.fromModel(params.box, it, params.causeType) }
            // A parameter that is not a list, or that yields no params, is only logged, and the
            // remaining ones still run.
            if (handlerParams == null) {
                context.logger.warn("JGOADInvokeActions") {
                    "Invalid or unknown action at param index $i"
                }
                continue
            }
            context.actionQueue.executeRequest(handlerParams)
        }
    }

}
