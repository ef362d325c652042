/*
 * Handles push tokens and incoming push messages. A new token is logged, reported and written to
 * the settings repository. An incoming message is reported first. It is then treated as silent
 * when its text is blank, skipped when the app is not active, or otherwise shown as a View/Close
 * confirmation dialog on the foreground scope. Confirming the dialog enqueues an action that
 * replaces the root scene with the push's scene and content.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOADReplaceRootScene
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.sceneTarget as actionParams
import com.calreren.sdk.infra.JGOActionQueue
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.LoadingState
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.box.JGOPushMessage as PushMessage
import kotlin.coroutines.EmptyCoroutineContext

class JGOPushInteractor(
    private val logger: JGOLogger,
    private val tokenStore: SettingsRepository,
    val reports: JGOReports,
    private val foregroundChecker: LoadingState,
    private val executor: JGOExecutor,
    private val dialogs: JGODialogs,
    private val actionQueue: JGOActionQueue
) {
    /**
     * Each call replaces the previously stored token, and the token also appears in the debug log
     * text.
     */
    fun onNewToken(token: String) {
        logger.d("JGOPushInteractor") { "handleNewToken($token)" }
        reports.reportInfo(
            type = JGOReportEventType.PUSH,
            description = "onNewToken()"
        )
        tokenStore.pushToken = token
    }

    /**
     * If the app is visible, displays a dialog to the user that will navigate
     * to the desired location if tapped
     *
     * @return: true if the push is silent, or if the app is visible and the dialog was shown; otherwise false
     */
    fun showPushInContentIfVisible(pushMessage: PushMessage): Boolean {
        logger.v("JGOPushInteractor") {
            ".......should nav here > ${pushMessage.sceneId},${pushMessage.contentId}"
        }
        reports.reportInfo(
            type = JGOReportEventType.PUSH,
            description = "Received a push: ${pushMessage.message}"
        )

        if (pushMessage.message.isNullOrBlank()) {
            // this is a silent push
            return true
        }

        if (!foregroundChecker.isActive()) {
            // app is not in the foreground, so don't show anything
            return false
        }

        // The dialog is awaited inside the launched coroutine, so this method returns true right
        // after launching, before the user answers. The return value says that a dialog was
        // started, not what the user chose.
        executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
            val confirmed = dialogs.await<Boolean>(
                JGODialog.Confirm(
                    message = pushMessage.message,
                    confirmBtn = "View",
                    denyBtn = "Close",
                    title = null
                )
            )
            if (confirmed) {
                // Only a View tap reaches this point. The action carries the push cause, a scene
                // target built from sceneId and contentId, and smsKeyword as the property name,
                // with no box or pop set.
                actionQueue.enqueueTypedAction(
                    hint = JGOActionType.REPLACE_ROOT_SCENE,
                    item = JGOADReplaceRootScene(
                        causeType = JGOCauseType.CT_PUSH,
                        sceneData = actionParams(pushMessage.sceneId, pushMessage.contentId),
                        box = null,
                        propertyName = pushMessage.smsKeyword,
                        pop = null
                    )
                )
            }
        }
        return true
    }
    companion object
}
