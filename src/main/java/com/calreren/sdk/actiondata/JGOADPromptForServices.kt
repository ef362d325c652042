/*
 * Reads attribute 0 as a list of strings and passes it to the app permissions helper's
 * promptForServices, while toString shows that raw attribute.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asStringList

internal class JGOADPromptForServices(
    val params: ActionParams
) : Action {
    override suspend fun execute(context: SdkContext) {
        val parameters = params.resolveAttribute(0).asStringList()
        context.appPermissions.promptForServices(parameters)
    }
    override fun toString() = "PROMPT_FOR_SERVICES>${params.resolveAttribute(0)}"
}
