package com.calreren.sdk.monitor

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.VariableBox2
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.LoadingState
import com.calreren.sdk.infra.SceneEvents
import com.calreren.sdk.network.JGONetworkError
import com.calreren.sdk.network.JGONetworkQueue
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.ValueConversions
import com.calreren.sdk.util.observe2
import com.calreren.sdk.util.withLock
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * Keeps the server's variables in sync: each server or content variable that a scene shows is
 * tracked, queued for a `/v2/variables` request when its value is missing or older than the TTL
 * its boxes ask for, and fetched in batches. A batch that fails for want of a connection shrinks
 * the batch size; variables the server reports as errors are shown in a toast.
 */
class JGOVariableMonitor(
    private val logger: JGOLogger,
    val dialogs: JGODialogs,
    private val networkQueue: JGONetworkQueue,
    private val variableRepository: JGOVariableRepository,
    val executor: JGOExecutor,
    private val timeSource: Clock,
    threads: DispatcherProvider,
    /** Whether the app is in the foreground: refreshes are asked for only then. */
    val appLifecycle: LoadingState,
    /** The active property's settings; the "property" variable is written back to them. */
    val activePropertyStore: SettingsRepository,
    sceneEvents: SceneEvents,
) {
    /**
     * Variables waiting for the next request, in the order they were queued, and how many go in
     * one request.
     */
    inner class Batcher {
        var batchSize: Int = MAX_BATCH_SIZE
            internal set
        internal val queue = LinkedHashSet<VariableRemoteTracker>()
        internal var running: Job? = null
    }

    val batcher = Batcher()

    private val lock: Lockable = threads.lifecycle
    private val trackers = HashMap<VariableKey, VariableRemoteTracker>()
    private val requests = SupervisorJob()
    private var serverVariablesActive = true

    init {
        // A scene's server and content variables are tracked while the scene is loaded.
        sceneEvents.sceneLoaded.observe2(JGOVariableMonitorSceneRegistrar(this))
        sceneEvents.sceneRemoved.observe2(JGOVariableMonitorSceneRemover(this))
        variableRepository.environmentVariableUpdates.observe2(JGOVariableMonitorPropertyListener(this))
    }

    /** The inbox badge counts: the server's "messages_unread_count" and "offers_unread_count". */
    fun unreadMessageCount(): Int = unreadCount("messages_unread_count")

    fun unreadOffersCount(): Int = unreadCount("offers_unread_count")

    private fun unreadCount(name: String): Int =
        ValueConversions.toFloatOrNull(variableRepository.findVariable(remoteKey(name))?.evaluateDefault())?.toInt() ?: 0

    /**
     * Starts tracking a remote variable; the observer is the box that shows it, and its TTL
     * decides when the value is fetched again.
     */
    fun registerVariable(variable: Variable<*>, observer: VariableBox2<*>?) {
        if (!variable.source.isRemote()) return
        val tracker = lock.withLock {
            trackers.getOrPut(variable.key) { VariableRemoteTracker(variable) }.also { tracker ->
                observer?.let { box -> tracker.observers.value = tracker.observers.value + box }
            }
        }
        scheduleNextFetch(tracker)
    }

    fun removeObserver(monitorVar: Variable<*>, observer: VariableBox2<*>) {
        lock.withLock {
            trackers[monitorVar.key]?.let { tracker ->
                tracker.observers.value = tracker.observers.value - observer
                if (tracker.observers.value.isEmpty()) {
                    tracker.job.cancelChildren()
                }
            }
        }
    }

    fun getVariableHolder(name: String): VariableRemoteTracker? =
        lock.withLock { trackers[remoteKey(name)] }

    /**
     * Queues the variable for the next batch request and starts the batch loop if it isn't
     * running.
     */
    fun addToQueue(tracker: VariableRemoteTracker) {
        lock.withLock {
            if (!serverVariablesActive) return
            batcher.queue.add(tracker)
            if (batcher.running?.isActive == true) return
            batcher.running = executor.launchInBackground(requests) {
                awaitBatchDelay()
                while (lock.withLock { batcher.queue.isNotEmpty() && serverVariablesActive }) {
                    executeNextBatchRequest()
                }
            }
        }
    }

    private suspend fun executeNextBatchRequest() {
        val batch = lock.withLock {
            batcher.queue.take(batcher.batchSize).also { batcher.queue.removeAll(it.toSet()) }
        }
        if (batch.isEmpty()) {
            logger.debug(TAG, null, BatchEmptyMessage)
            return
        }
        logger.debug(TAG, null, BatchStartedMessage(batch))
        val batchVarNames = batch.map { it.variable.key.key.removeSuffix(".${it.variable.source}") }
        val response = try {
            networkQueue.makeVariablesRequest(ArrayList(batchVarNames))
        } catch (error: JGONetworkError) {
            logger.debug(TAG, null, BatchFailedMessage(error, batchVarNames))
            if (error.isSocketError) {
                lock.withLock { batcher.batchSize = (batcher.batchSize / 2).coerceAtLeast(1) }
                logger.debug(TAG, null, BatchSizeReducedMessage(this))
            }
            // The batch is tried again after a pause rather than at once.
            batch.forEach { tracker -> scheduleFetch(RETRY_DELAY, tracker) }
            return
        }
        logger.debug(TAG, null, BatchResponseMessage(response, batchVarNames))
        val data = response?.data
        data?.values?.let { values ->
            updateVariablesValueOrSaveAsUnused(values)
            notifyVariablesChanged(values.keys)
        }
        // The server answered for every variable of the batch.
        markVariablesUpdated(batchVarNames)
        data?.invalidates?.forEach { name -> getVariableHolder(name)?.variable?.stale = true }

        val errorVars = Ref.ObjectRef<List<String>>()
        errorVars.element = data?.errors.orEmpty()
        if (errorVars.element.isNotEmpty()) {
            logger.debug(TAG, null, BatchErrorsMessage(errorVars))
            reportBatchErrors(errorVars, this)
        }
        batch.forEach { scheduleNextFetch(it) }
    }

    /**
     * Fetches the variable now when it was never fetched or is stale, else once the TTL its boxes
     * ask for has run out since the last update. Variables no remote box shows are not fetched.
     */
    private fun scheduleNextFetch(tracker: VariableRemoteTracker) {
        val ttl = tracker.findEarliestRemoteTime() ?: return
        val variable = tracker.variable
        val sinceUpdate = (timeSource.currentTimeMillis() - variable.lastUpdated).milliseconds
        val delayUntilNextFetch = if (variable.stale || variable.lastUpdated <= 0L) {
            Duration.ZERO
        } else {
            ttl - sinceUpdate
        }
        if (delayUntilNextFetch <= Duration.ZERO) {
            logger.debug(TAG, null, ImmediateUpdateMessage(tracker))
            addToQueue(tracker)
        } else {
            scheduleFetch(delayUntilNextFetch, tracker)
        }
    }

    private fun scheduleFetch(delayUntilNextFetch: Duration, tracker: VariableRemoteTracker) {
        logger.debug(TAG, null, ScheduleFetchMessage(delayUntilNextFetch, tracker))
        tracker.job.cancelChildren()
        executor.launchInBackground(tracker.job) {
            scheduleAddToQueue(delayUntilNextFetch, this@JGOVariableMonitor, tracker)
        }
    }

    /**
     * Sets the values of the variables this app has; values for variables it doesn't have yet are
     * kept as unused values for when they are created.
     */
    fun updateVariablesValueOrSaveAsUnused(values: Map<String, JGOValueModel>) {
        logger.debug(TAG, null, ReceivedVariablesMessage(values))
        val unused = HashMap<String, JGOValueModel?>()
        for ((name, model) in values) {
            val variable = variableRepository.findVariable(remoteKey(name))
            if (variable == null) {
                unused[name] = model
            } else {
                variable.setValue(model.value, notify = false, updateTimestamp = false)
            }
        }
        variableRepository.storeUnusedVariables(unused)
    }

    fun markVariablesUpdated(names: Collection<String>) {
        val now = timeSource.currentTimeMillis()
        names.forEach { name -> variableRepository.findVariable(remoteKey(name))?.updateLastUpdated(now) }
    }

    fun notifyVariablesChanged(names: Collection<String>) {
        names.forEach { name ->
            variableRepository.findVariable(remoteKey(name))?.let {
                // The values were set without notifying; what reads them (a box's text) reads them again.
                it.lastValueAttribute.notifyChanged(forRemote = true)
                variableRepository.onVariableSet(it)
            }
        }
    }

    /**
     * A value set by content (the set-variable action), converted to the action's type.
     */
    fun update(variable: Variable<*>, type: JGOVariableValueType<*>?, value: Any?) {
        val converted = if (type != null && value != null) type.convertValue(value, variable.context) else value
        variable.setValue(converted, notify = true, updateTimestamp = true)
    }

    /**
     * Sets the content's "read" variable, which ReadFlagResolver reads back.
     */
    fun setContentReadState(contentId: JGOContentId?, isRead: Boolean) {
        contentId ?: return
        val key = VariableKey.contentVariable("read", contentId)
        val variable = variableRepository.findVariable(key)
            ?: variableRepository.createPersistentVariable(
                "read",
                JGOVariableSource.CONTENT,
                JGOVariableValueType.BooleanType,
                key,
                null,
                isRead,
                true,
            )
        variable.setValue(isRead, notify = true, updateTimestamp = true)
    }

    /**
     * After a logout or a server reset every tracked variable is out of date; with
     * reloadServerVariables they are fetched again at once.
     */
    fun resetAllServerVariables(reloadServerVariables: Boolean) {
        logger.debug(TAG, null, ResetAllServerVariablesMessage)
        cancelRequests()
        val all = lock.withLock { trackers.values.toList() }
        all.forEach { it.variable.stale = true }
        if (reloadServerVariables) {
            all.forEach { scheduleNextFetch(it) }
        }
    }

    fun cancelRequests() {
        lock.withLock {
            batcher.queue.clear()
            requests.cancelChildren()
            trackers.values.forEach { it.job.cancelChildren() }
        }
    }

    fun stopAllServerVariables() {
        logger.debug(TAG, null, StopAllServerVariablesMessage)
        lock.withLock { serverVariablesActive = false }
        cancelRequests()
    }

    fun startAllServerVariables() {
        logger.debug(TAG, null, StartAllServerVariablesMessage)
        val all = lock.withLock {
            serverVariablesActive = true
            trackers.values.toList()
        }
        all.forEach { scheduleNextFetch(it) }
    }

    private companion object {
        /** The server names a server variable by its name, a content variable "<content id>/<name>". */
        fun remoteKey(name: String) =
            VariableKey.create(name, if ('/' in name) JGOVariableSource.CONTENT else JGOVariableSource.SERVER)
        const val TAG = "JGOVariableMonitor"
        const val MAX_BATCH_SIZE = 50
        val RETRY_DELAY = 30.seconds
    }
}

/** LoadingState as the app's foreground state: active while the app is in the foreground. */
internal val LoadingState.isForeground: Boolean get() = isActive()
