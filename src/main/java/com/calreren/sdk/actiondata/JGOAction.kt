/*
 * Adapts a suspend block with an SdkContext receiver into an Action.
 */
package com.calreren.sdk.actiondata

fun JGOAction(block: suspend SdkContext.() -> Unit): Action = object : Action {
    override suspend fun execute(context: SdkContext) {
        block.invoke(context)
    }
}
