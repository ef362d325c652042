/*
 * Executor that runs each command through launchInBackground on the location monitor's executor
 * instead of on the calling thread.
 */
package com.calreren.sdk.android

import com.calreren.sdk.ui.tasks.JGOExecutor
import java.util.concurrent.Executor

internal class LocationExecutor(val monitor: JGOAndroidLocationMonitor): Executor {
    override fun execute(command: Runnable) {
        monitor.executor.launchInBackground { command.run() }
    }
}
