package com.calreren.sdk.util

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

/**
 * Turns a callback registration into a flow. [listener] registers the callback on the given
 * [ChannelHolder] and returns a function that unregisters it once the flow is closed.
 */
internal inline fun <T> BlockingCallbackFlow(
    crossinline listener: (ChannelHolder<T>) -> (() -> Unit),
): FlowWrapper<T> = FlowWrapper(
    callbackFlow {
        // Suspends until the collector cancels or the channel closes, then unregisters the
        // callback.
        val close = listener(ChannelHolder(this))
        awaitClose { close() }
    }
)
