/*
 * Runs caller-supplied suspend blocks on one of three coroutine scopes (default, main or
 * unconfined dispatcher), each created lazily on first use. All three scopes share one supervisor
 * job and one exception handler, so they form a single tree. Uncaught throwables from any launched
 * job go to the handler, which reports them to the logger.
 */
package com.calreren.sdk.ui.tasks

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.util.DispatcherProvider
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class JGOExecutor(val threads: DispatcherProvider, val logger: JGOLogger) {
    enum class Scope {
        BACKGROUND,
        FOREGROUND,
        IO
    }

    /**
     * Has no parent and uses supervisor semantics, so one failing job does not cancel its siblings
     * in any of the three scopes.
     */
    private val supervisorJob = SupervisorJob(parent = null)
    private val exceptionHandler = ExceptionHandler()

    val backgroundScope: CoroutineScope by lazy {
        CoroutineScope(context = threads.defaultDispatcher + supervisorJob + exceptionHandler)
    }

    val foregroundDispatcher: CoroutineDispatcher
        get() = threads.mainDispatcher

    private val foregroundScope: CoroutineScope by lazy {
        CoroutineScope(context = foregroundDispatcher + supervisorJob + exceptionHandler)
    }

    private val ioScope: CoroutineScope by lazy {
        CoroutineScope(context = threads.unconfinedDispatcher + supervisorJob + exceptionHandler)
    }

    /**
     * The handler is added last, so it replaces any exception handler in the caller's context,
     * because the right-hand element wins when contexts are combined.
     */
    fun launchInScope(scope: Scope, context: CoroutineContext, runnable: suspend CoroutineScope.() -> Unit): Job {
        val scope = when (scope) {
            Scope.BACKGROUND -> backgroundScope
            Scope.FOREGROUND -> foregroundScope
            Scope.IO -> ioScope
        }

        return scope.launch(context = context + exceptionHandler) { runnable() }
    }

    fun launchInBackground(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) =
        launchInScope(scope = Scope.BACKGROUND, context = context, runnable = block)

    /**
     * EmptyCoroutineContext adds nothing, so the block runs with only the background scope's
     * dispatcher, job and handler.
     */
    fun launchInBackground(block: suspend CoroutineScope.() -> Unit) =
        launchInBackground(
            context = EmptyCoroutineContext,
            block = block
        )

    private inner class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Cancellation is the normal way a coroutine stops, so it is dropped silently. Every other
        // throwable is reported with FATAL severity.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val error = exception
            when (error) {
                is CancellationException -> {
                }

                else -> logger.reportError(
                    JGOLogger.ReportedError.Severity.FATAL,
                    error
                )
            }
        }
    }

    companion object
}
