/*
 * Polls the Wearable node client once a minute in a background coroutine and caches whether any
 * connected node exists in a volatile flag, which isSupported returns. The loop starts at
 * construction and stops only when its coroutine is cancelled.
 */
package com.calreren.sdk.platform

import android.app.Application
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.wearable.Wearable
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.ui.tasks.JGOExecutor
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.tasks.await
import kotlin.time.Duration.Companion.minutes

class JGOAndroidWatchMonitor(
    context: Application,
    logger: JGOLogger,
    executor: JGOExecutor,
) : PlatformFeature {
    /**
     * Volatile so that writes from the background loop are seen by threads calling isSupported.
     * The flag reads false until the first poll finishes.
     */
    @Volatile
    private var hasPairedWatch = false

    init {
        executor.launchInBackground {
            while (isActive) {
                try {
                    hasPairedWatch =
                        Wearable
                            .getNodeClient(context)
                            .connectedNodes
                            .await()
                            .isNotEmpty()
                } catch (e: ApiException) {
                    // A status of API_NOT_CONNECTED is not logged, but the flag below still
                    // clears.
                    if (e.statusCode != CommonStatusCodes.API_NOT_CONNECTED) {
                        logger.debug("JGOAndroidWatchMonitor", throwable = e) { "Error checking for paired watch" }
                    }
                    hasPairedWatch = false
                }
                // Because of this wait, a watch that pairs or disconnects can go unreported for up
                // to one minute.
                delay(1.minutes)
            }
        }
    }

    override fun isSupported(): Boolean =
        hasPairedWatch
}
