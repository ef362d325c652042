package com.calreren.sdk.util

import kotlinx.coroutines.Job

/**
 * Helper cancellable that calls [cancel] on the specified job
 */
public class JobSubscription(private val job: Job) : Cancellable {
    override fun cancel() {
        // A null cause cancels with the default CancellationException.
        job.cancel(null)
    }
}
