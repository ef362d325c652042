/*
 * Collects Cancellable handles from data-source subscriptions so they can all be ended together.
 * Every add path funnels into addSubscription, and cancel releases the handles in insertion order.
 */
package com.calreren.sdk.util

import com.calreren.sdk.api.JGOAppCycleListener

open class SubscriptionList {
    val subscriptions = mutableListOf<Cancellable>()

    open fun subscribeObservable(observable: DataSource2<Subscribable<JGOAppCycleListener>>, action: JGOAppCycleListener) {
        // Each value emitted by the source is itself subscribed to with action; only the outer
        // subscription handle is kept in this list.
        add(observable, Observer { it.subscribe(action) })
    }

    open fun <DataT> subscribeSuspend(observable: DataSource2<DataT>, action: (DataT) -> Unit) {
        add(observable, action)
    }

    open fun <DataT> add(observable: DataSource2<DataT>, observer: Observer<DataT>) {
        addSubscription(observable.subscribe(observer))
    }

    open fun <DataT> add(observable: DataSource2<DataT>, observer: (DataT) -> Unit) {
        addSubscription(observable.subscribe(Observer { observer(it) }))
    }

    fun addSubscription(sub: Cancellable) {
        subscriptions.add(sub)
    }

    /** Cancels every handle, oldest first, and empties the list. */
    fun cancel() {
        // Removing before cancelling means a handle leaves the list even if its cancel throws. Any
        // handle added during a cancel is also cancelled, because the loop runs until the list is
        // empty.
        while (subscriptions.isNotEmpty()) subscriptions.removeAt(0).cancel()
    }

}
