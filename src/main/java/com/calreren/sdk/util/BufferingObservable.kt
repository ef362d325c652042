/*
 * Adds queueing to the plain subject. Values published while no observer is registered are stored
 * under the lock, then replayed to the next subscriber and cleared.
 */
package com.calreren.sdk.util

/** Holds published data while nobody is subscribed and hands it to the next subscriber. */
class BufferingObservable<DataT : Any>(
    private val lock: Lockable
): ObservableSubject<DataT>() {
    private val buffer = mutableListOf<DataT>()

    override fun subscribe(observer: Observer<DataT>): Cancellable {
        val cancellable = super.subscribe(observer)
        // The queue is copied and cleared under the lock but delivered outside it, so only one
        // subscriber receives queued values and no observer runs while the lock is held.
        lock.withLock {
            val buffer = buffer.toList()
            this.buffer.clear()
            return@withLock buffer
        }.forEach {
            observer.observe(it)
        }
        return cancellable
    }

    override fun publish(data: DataT) {
        val observers = lock.withLock {
            val current = this@BufferingObservable.observers.observerRef.get()
            // The observer check and the buffer add share one lock with the drain in subscribe, so
            // a value cannot be queued after a drain it missed.
            if (current.isEmpty()) {
                buffer.add(data)
            }
            return@withLock current
        }
        for (observer in observers) {
            observer.observe(data)
        }
    }
}
