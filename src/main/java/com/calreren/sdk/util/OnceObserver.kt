package com.calreren.sdk.util

import kotlinx.atomicfu.AtomicBoolean
import kotlin.jvm.internal.Ref

/** Runs [action] for the first observed value only and cancels the subscription at that point. */
class OnceObserver(
    private val guard: AtomicBoolean,
    private val subscription: Ref.ObjectRef<Cancellable?>,
    private val action: (data: Any) -> Unit)
    : Observer<Any> {
    override fun observe(data: Any) {
        // compareAndSet lets exactly one call through, even when observe runs concurrently.
        val shouldObserve = guard.compareAndSet(false, true)
        if (shouldObserve) {
            // Null if observe fires before the subscription is stored; then nothing is cancelled.
            subscription.element?.cancel()
            action(data)
        }
    }
}
