package com.calreren.sdk.util

import com.calreren.sdk.box.JGOSceneAudioPlayer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import com.calreren.sdk.util.DataSource2 as Observable
import com.calreren.sdk.util.DataSource2 as EventStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * A subscription list that delivers observer callbacks and flow emissions as coroutines on the
 * UI context
 */
public class CoroutineSubscriptionManager(uiContext: CoroutineDispatcher) :
    SubscriptionList() {
    private val uiContext: CoroutineContext = uiContext
    private var job = Job()
    var scope: CoroutineScope = CoroutineScope(uiContext + job)

    override fun <DataT> add(
        observable: Observable<DataT>,
        observer: Observer<DataT>,
    ) {
        addSubscription(observable.subscribe(object : Observer<DataT> {
            override fun observe(data: DataT) {
                // Delivery is launched rather than called inline, so the observer runs later on
                // the UI context.
                scope.launch { observer.observe(data) }
            }
        }))
    }

    override fun <DataT> add(
        observable: EventStream<DataT>,
        observer: (DataT) -> Unit,
    ) {
        // As with observables, each event is delivered in its own coroutine within the current
        // scope.
        val sub = observable.subscribe { data ->
            scope.launch { observer(data) }
        }
        addSubscription(sub)
    }

    /**
     * Add a [Flow] to this subscription list
     *
     * The provided observer is called within this manager's scope every time an event is emitted
     * on the provided [observable]. Calling [reset] cancels the job that collects the flow (which
     * effectively cancels [observer])
     */
    public fun <DataT> add(
        observable: Flow<DataT>,
        observer: suspend (DataT) -> Unit,
    ) {
        val job = scope.launch {
            observable.collect { observer(it) }
        }
        // Wrapping the collecting job lets reset stop this flow along with the other
        // subscriptions.
        addSubscription(JobSubscription(job))
    }

    fun <DataT> addFlow(observable: Flow<DataT>, observer: suspend (DataT) -> Unit) = add(observable, observer)

    /**
     * Cancels all subscriptions created by the instance and cancels the job, then creates a new
     * scope on the UI context
     */
    public fun reset() {
        while (subscriptions.isNotEmpty()) {
            // Each subscription is removed before it is cancelled, oldest first, so the list ends
            // empty.
            val subscription = subscriptions.removeAt(0)
            subscription.cancel()
        }
        // A null cause means no specific reason is attached to the cancellation.
        job.cancel(null)
        job = Job()
        scope = CoroutineScope(uiContext + job)
    }
}
