/*
 * Suspends the calling coroutine for the fixed batch delay of 100 ms.
 */
package com.calreren.sdk.monitor

import kotlinx.coroutines.delay

private const val BATCH_DELAY_MILLIS = 100L

internal suspend fun awaitBatchDelay() {
    delay(BATCH_DELAY_MILLIS)
}
