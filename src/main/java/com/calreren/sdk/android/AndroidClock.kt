package com.calreren.sdk.android

import android.os.SystemClock
import com.calreren.sdk.infra.Clock

/**
 * The device clocks: wall time for timestamps, time since boot for measuring intervals.
 */
class AndroidClock : Clock {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
