/*
 * Action that forwards navigation to the scene stack's runBoxAction, passing its optional box and
 * cause type along with the SDK context.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox

internal class JGOADNavigateBack(
    val box: JGOBox?,
    val causeType: JGOCauseType,
) : Action {
    override suspend fun execute(context: SdkContext) {
        context.sceneStack.runBoxAction(
            sdk = context,
            box = box,
            cause = causeType,
        )
    }

    override fun toString(): String = "NAVIGATE_BACK"
}
