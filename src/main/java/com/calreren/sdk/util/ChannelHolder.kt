package com.calreren.sdk.util

import kotlinx.coroutines.channels.l_2

/**
 * Exposes the constructor argument unchanged as channel.
 */
internal class ChannelHolder<T>(producer: l_2<T>) {
    val channel: l_2<T> = producer
}
