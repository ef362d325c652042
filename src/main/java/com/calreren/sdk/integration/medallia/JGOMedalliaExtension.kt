/*
 * Turns a Medallia show-form request into a runnable action and returns null for every other
 * action type. The action takes the form ID from the first resolved attribute and stops early if
 * it is absent. Otherwise it switches to the foreground dispatcher and takes a mutex that all
 * instances share. It waits for the subclass's readiness hook and then reports the form as
 * displayed. Failures are logged instead of rethrown, and sharing is never offered.
 */
package com.calreren.sdk.integration.medallia

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType.*
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.ShareData
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Action provider for the Medallia show-form action. Subclasses implement [awaitReady].
 *
 * @see ActionProvider
 */
abstract class JGOMedalliaExtension : ActionProvider {
    
    companion object {
        // Serializes form display requests
        private val showFormMutex = Mutex()
    }
    
    /**
     * Runs on the foreground dispatcher while the shared mutex is held, so a slow implementation
     * delays every queued form.
     */
    abstract suspend fun awaitReady()
    
    final override fun getAction(params: ActionParams): Action? {
        return when (params.actionType) {
            MEDALLIA_SHOW_FORM -> JGOAction {
                val formId = params.resolveAttribute(0).asString()
                if (formId == null) {
                    JGOLogger.logVerbose(logger, "JGOMedalliaExtension") { "Missing form ID" }
                    return@JGOAction
                }
                JGOLogger.logVerbose(logger, "JGOMedalliaExtension") { "Showing form $formId..." }
                
                withContext(executor.foregroundDispatcher) {
                    showFormMutex.withLock {
                        try {
                            awaitReady()
                            JGOLogger.logVerbose(logger, "JGOMedalliaExtension") { "Successfully showed form $formId" }
                            report.reportInfo(JGOReportEventType.MEDALLIA_SHOW_FORM, "Form $formId displayed")
                        } catch (e: Throwable) {
                            logger.error("JGOMedalliaExtension", e) { "Error showing form $formId" }
                        }
                    }
                }
            }
            else -> null
        }
    }

    final override val shareAction: (suspend (ShareData) -> Unit)?
        get() = null
}
