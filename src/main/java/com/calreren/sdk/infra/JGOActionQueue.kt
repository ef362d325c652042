/*
 * Serializes SDK actions and view-attribute updates so they run one batch at a time. Enqueued
 * actions go into a shared pending list, and each enqueue launches a background coroutine. That
 * coroutine takes the start mutex and the process mutex, drains the whole list and runs each
 * action against the context delivered through job. Non-Unit results go into the result cache,
 * which is emptied when a drain ends with nothing new pending. Dirty attributes are gathered per
 * box and applied on the foreground scope under the same process mutex, so view updates never
 * interleave with an action batch.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionFactory
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.HasActionType
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.ProgrammaticActionItem
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.JGOViewBindings
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.util.withLock
import java.util.EnumSet
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlin.concurrent.withLock
import kotlinx.coroutines.sync.withLock

/**
 * Registers itself as a lifecycle observer on construction so that onAllViewsStopped and
 * onClearAppData reach it.
 */
class JGOActionQueue(
    lifecycle: AppCycleObservable,
    private val queueLocks: LoadingState,
    private val executor: JGOExecutor,
    private val logger: JGOLogger,
    threads: DispatcherProvider,
    private val actionResolver: ActionFactory,
    private val resultCache: ActionStore,
) : AppCycleAdapter() {
    /**
     * Guarded by pendingLock; filled by enqueueItem and drained whole by whichever launched
     * coroutine gets the mutexes first.
     */
    private val pendingActions = mutableListOf<HasActionType>()
    private val pendingLock = threads.lifecycle
    /**
     * Replaced with a fresh map when flushed, so the flushing coroutine owns the old map once it
     * leaves attributesLock.
     */
    private var pendingAttributes = mutableMapOf<JGOBox, MutableSet<JGONodeAttributeKey>>()
    private val attributesLock = threads.lifecycle
    /**
     * Shared by action drains and attribute flushes so only one of them works on boxes at a time.
     */
    private val processMutex = Mutex()

    // Actions wait until this is completed with the context they execute in
    val job = CompletableDeferred<SdkContext>()

    // AppServices2 registers the context once every service in it exists; that releases the actions
    val handlers = Handlers()

    inner class Handlers {
        fun register(context: SdkContext) {
            job.complete(context)
        }
    }

    init {
        lifecycle.observeEvent(this)
    }

    /**
     * Passes no type hint, so a non-Unit result from this action is not cached.
     */
    fun enqueueAction(item: Action) = enqueueTypedAction(null, item)

    /**
     * Every call launches its own drain. If A and B are enqueued quickly, the first drain runs [A,
     * B] and the second finds an empty list.
     */
    fun enqueueItem(actionItem: HasActionType): ScopeHolder {
        pendingLock.withLock {
            pendingActions.add(actionItem)
        }

        return ScopeHolder(
            executor.launchInBackground {
                // Locks are taken in order: start mutex, then process mutex, then pendingLock.
                queueLocks.startMutex.withLock {
                    processMutex.withLock {
                        pendingLock.withLock {
                            // reset our pending queue before we do any processing because we might
                            // encounter new actions while processing these ones
                            val itemsToProcess = pendingActions.toList()
                            pendingActions.clear()
                            return@withLock itemsToProcess
                        }.forEach { executeActionItem(it) }

                        // The cache is wiped only when no action arrived during the batch, so
                        // results stay available to actions queued behind it.
                        if (
                            pendingLock.withLock {
                                pendingActions.isEmpty()
                            }
                        ) {
                            resultCache.lock.withLock {
                                resultCache.actions.clear()
                            }
                        }
                    }
                }
            }
        )
    }

    fun enqueueTypedAction(hint: JGOActionType?, item: Action): ScopeHolder = enqueueItem(
        ProgrammaticActionItem(hint, item)
    )

    // Collects dirty attributes per box and applies them to the bound views on the foreground scope
    fun markAttributeDirty(box: JGOBox, attr: JGONodeAttributeKey) {
        // EnumSet keeps one entry per key, so an attribute marked twice before a flush is applied
        // once.
        attributesLock.withLock {
            pendingAttributes.getOrPut(box) {
                EnumSet.noneOf(JGONodeAttributeKey::class.java)
            }.run { add(attr) }
        }

        executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
            queueLocks.stopMutex.withLock {} // wait until we're started
            processMutex.withLock {
                val pending = attributesLock.withLock {
                    if (pendingAttributes.isNotEmpty()) {
                        // The swap happens inside attributesLock, and views are updated only after
                        // the lock is released.
                        pendingAttributes.also { pendingAttributes = mutableMapOf() }
                    } else {
                        null
                    }
                }

                pending?.forEach { (box, attrs) ->
                    if(!box.destroyed) {
                        box.view?.let {
                            JGOViewBindings.applyBoxAttributes(box, it, attrs)
                        }
                    }
                }
            }
        }
    }

    private suspend fun executeActionItem(item: HasActionType) {
        // ActionParams are turned into an Action by the resolver, and programmatic items carry
        // their own. Any other item type yields null.
        val (actionType, action) = when (item) {
            is ActionParams -> item.actionType to actionResolver.createAction(item)
            is ProgrammaticActionItem -> item.actionType to item.action
            else -> item.actionType to null
        }

        if (action == null) {
            logger.error(TAG, null) { "executeAction($item): Action not supported in this build" }
            return
        } else {
            try {
                logger.debug(TAG, null) { "executeAction($actionType, $action): executing..." }
                try {
                    // Suspends until Handlers.register completes job, so early actions wait here
                    // while still holding the process mutex.
                    val result = action.execute(job.await())
                    // Unit results and actions with no type are never stored.
                    if (result !is Unit && actionType != null) {
                        resultCache.putAction(actionType, result)
                        logger.debug(TAG, null) { "executeAction($actionType, $action): returned $result" }
                    }
                } catch (e: CancellationException) {
                    logger.debug(TAG, null) {
                        val reason = e.message ?: ""
                        "executeAction($actionType, $action) cancelled. $reason"
                    }
                } catch (e: Throwable) {
                    // Logs and reports the failure without rethrowing, so one failing action does
                    // not stop the batch.
                    logger.error(TAG, e) { "executeAction($actionType, $action): error" }
                    logger.reportError(e)
                }
            } finally {
                logger.debug(TAG, null) { "finishAction($actionType, $action)" }
            }
        }
    }

    /**
     * Runs at once in the caller's coroutine and does not go through the pending list or the
     * mutexes.
     */
    suspend fun executeRequest(params: ActionParams) = executeActionItem(params)

    suspend fun executeTypedAction(type: JGOActionType?, action: Action) =
        executeActionItem(ProgrammaticActionItem(type, action))

    /**
     * Discards only items that have not been drained yet. A batch that was already copied out
     * keeps running.
     */
    override fun onAllViewsStopped() {
        pendingLock.withLock {
            pendingActions.clear()
        }
        attributesLock.withLock {
            pendingAttributes.clear()
        }
    }

    override fun onClearAppData() = onAllViewsStopped()

    fun clear() = onAllViewsStopped()

    companion object {
        private const val TAG = "JGOActionQueue"
    }
}
