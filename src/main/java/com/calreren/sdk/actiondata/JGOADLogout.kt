/*
 * Logs the session out, optionally showing a toast and navigating to a destination scene. Params
 * may be null. Without params, without a valid scene id, or without a current scene box, it does a
 * plain logout that notifies observers. Otherwise server variable requests are stopped, the
 * session is logged out silently, the scene stack runs to the destination, and the variables are
 * restarted.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asContentId
import com.calreren.sdk.actiondata.asSceneId
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.tasks.JGOExecutor
import kotlin.coroutines.EmptyCoroutineContext

internal class JGOADLogout(private val params: ActionParams?, private val message: String? = null) : Action {

    override suspend fun execute(context: SdkContext) {
        context.report.reportInfo(JGOReportEventType.LOGOUT, message ?: "logging out")
        val transitionParam = params?.resolveAttribute(2)?.asString()
        val transition = JGOTransition.parse(transitionParam)

        // Attribute 0 gives the scene id, 1 the content id, 2 the transition and 4 an optional
        // value wrapped in JGOValueModel. An id rejected by isValidId yields no destination.
        val destSceneData = params?.let { params ->
            params.resolveAttribute(0).asSceneId()?.takeIf {
                JGOSceneTemplate.isValidId(it)
            }?.let {
                SceneData(
                    it,
                    params.resolveAttribute(1).asContentId(),
                    transition,
                    params.resolveAttribute(4)
                        .getValue(JGONodeAttributeValueType.AnyType)?.let { JGOValueModel(it) }
                )
            }
        }
        val logoutMessage = params?.resolveAttribute(3)?.asString()
        if (!logoutMessage.isNullOrBlank()) {
            // The toast is launched in the foreground scope without being awaited, so the logout
            // continues while it shows.
            context.executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
                context.dialogs.await(
                    JGODialog.Toast(logoutMessage, JGODialog.Toast.Duration.Short)
                )
            }
        }
        val session = context.session

        if (destSceneData == null || context.sceneRoot.currentScene?.box == null) {
            session.logout(notifyObservers = true)
        } else {
            // Server variable requests are cancelled and stopped before the logout and restarted
            // only after runBox returns.
            context.variableMonitor.cancelRequests()
            context.variableMonitor.stopAllServerVariables()
            // Observers are notified only on the plain logout path above.
            session.logout(notifyObservers = false)
            context.logger.i("JGOADLogout", null) { "Navigating to: $destSceneData" }

            context.sceneStack.runBox(
                box = params?.box,
                cause = params?.causeType ?: JGOCauseType.CT_UNKNOWN,
                target = destSceneData,
                sdk = context
            )
            context.variableMonitor.startAllServerVariables()
        }
    }

    override fun toString(): String = "LOGOUT>"
}
