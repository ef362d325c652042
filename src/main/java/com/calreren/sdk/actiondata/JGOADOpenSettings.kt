/*
 * Executing launches com.calreren.sdk.Action.Back through context.intents, while toString reports
 * OPEN_SETTINGS.
 */
package com.calreren.sdk.actiondata

internal class JGOADOpenSettings : Action {
    override suspend fun execute(context: SdkContext) {
        context.intents.launch(com.calreren.sdk.Action.Back)
    }
    override fun toString() = "OPEN_SETTINGS"
}
