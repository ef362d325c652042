/*
 * Synchronous multicast: publish reads the observer collection once from observerRef, then calls
 * each observer on the publishing thread.
 */
package com.calreren.sdk.util

open class ObservableSubject<DataT : Any>: DataSource2<DataT>() {
    val observers = ObserverSet<Observer<DataT>>()

    override fun subscribe(observer: Observer<DataT>): Cancellable {
        return observers.subscribe(observer)
    }

    open fun publish(data: DataT) {
        val observers = observers.observerRef.get()
        for (observer in observers) {
            observer.observe(data)
        }
    }
}
