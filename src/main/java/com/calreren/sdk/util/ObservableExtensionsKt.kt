/*
 * Adapts DataSource2 subscriptions to plain observers and lambdas. Each function returns the outer
 * subscription's Cancellable.
 */
package com.calreren.sdk.util

fun <ObserverT> DataSource2<Subscribable<ObserverT>>.observeEvent(observer: ObserverT): Cancellable =
    subscribe(object : Observer<Subscribable<ObserverT>> {
        override fun observe(data: Subscribable<ObserverT>) {
            // The inner Cancellable is dropped, so cancelling the returned one stops new
            // subscriptions but leaves earlier ones active.
            data.subscribe(observer)
        }
    })

fun <DataT : Any> DataSource2<DataT>.observe2(action: (DataT) -> Unit): Cancellable =
    subscribe(object : Observer<DataT> {
        override fun observe(data: DataT) {
            action(data)
        }
    })
