/*
 * Shows the message from attribute 0, or fallbackMessage when that is blank, as a toast or as a
 * message dialog. A positive duration from attribute 1 launches a toast in the foreground scope
 * without waiting for it. Any other duration awaits a button dialog. If both message sources are
 * blank, nothing is shown.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.tasks.JGOExecutor
import kotlin.coroutines.EmptyCoroutineContext

internal class JGOADShowMessage(
    private val params: ActionParams
) : Action {
    var fallbackMessage: String? = null
    /**
     * Passed as the third Message argument, separate from the attribute-2 label resolved in
     * execute.
     */
    var buttonLabel: String? = null

    override suspend fun execute(context: ActionContext) {
        val message = params.resolveAttribute(0)?.asString()?.takeIf { it.isNotBlank() } ?: fallbackMessage
        if (!message.isNullOrBlank()) {
            // This local shadows the property and defaults to "OK" when attribute 2 is blank.
            val buttonLabel = params.resolveAttribute(2)?.asString()?.takeIf { it.isNotBlank() } ?: "OK"
            val durationMillis = computeDurationMillis()

            if (durationMillis > 0) {
                context.executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
                    context.dialogs.await(
                        JGODialog.Toast(
                            msg = message,
                            duration = JGODialog.Toast.Duration.UpTo(durationMillis)
                        )
                    )
                }
            } else {
                context.dialogs.await(JGODialog.Message(message, buttonLabel, this.buttonLabel))
            }
        }
    }

    /**
     * Attribute 1 is in seconds, so 2.5 becomes 2500. A missing, NaN or infinite value gives -1,
     * which selects the dialog.
     */
    private fun computeDurationMillis(): Int =
        params.resolveAttribute(1)?.asDouble()?.let { d ->
            if (d.isNaN() || d.isInfinite()) null else (d * 1000).toInt()
        } ?: -1

    override fun toString(): String =
        "SHOW_MESSAGE>${params.resolveAttribute(0)?.asString()}>" +
            "${computeDurationMillis()}>${params.resolveAttribute(2)?.asString()}"
}
