/*
 * Holds a coroutine producer scope and exposes it unchanged as channel.
 */
package com.calreren.sdk.util

import kotlinx.coroutines.channels.ProducerScope

internal class ChannelHolder<T>(producer: ProducerScope<T>) {
    val channel: ProducerScope<T> = producer
}
