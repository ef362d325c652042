package com.calreren.sdk.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.calreren.sdk.infra.SdkDelegate

class JGOAlarmReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Context and intent are unused; every delivered alarm just fires the shared alarm
        // trigger.
        val sdkContext = SdkDelegate.getSdkContext()
        sdkContext.alarmTrigger.fire()
    }

    companion object {
    }
}

/** The alarm fetches the fences if they aren't loaded yet, for background fencing. */
private val com.calreren.sdk.infra.AppServices2.alarmTrigger
    get() = object { fun fire() = fencesDownloader.startFetchingFencesIfNeeded() }
