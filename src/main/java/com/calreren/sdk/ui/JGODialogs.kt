package com.calreren.sdk.ui

import com.calreren.sdk.ui.DialogService as JGODialogSurface
import com.calreren.sdk.ui.tasks.JGOExecutor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

/**
 * Handles the scheduling of non-overlay dialogs (pop ups)
 */
class JGODialogs(private val executor: JGOExecutor) {
    /**
     * job can be replaced, and Volatile makes the new deferred visible to callers on other
     * threads.
     */
    @Volatile
    var job: CompletableDeferred<JGODialogSurface> = CompletableDeferred()

    /** Drops the renderer so the next attach supplies a new one. */
    fun reset() {
        job = CompletableDeferred()
    }

    /**
     * Suspends until attach supplies a renderer, then renders on the foreground dispatcher.
     */
    suspend fun <T> await(dialog: JGODialog<T>): T = withContext(executor.foregroundDispatcher) {
        dialog.render(job.await())
    }
}
