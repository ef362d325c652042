/*
 * Forwards each received broadcast intent, unchanged, to JGOFenceTransitionsJobIntentService as
 * JobIntentService work under the fixed job id 24, so the handling runs in that service rather
 * than in onReceive.
 */
package com.calreren.sdk.android

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.calreren.sdk.location.fences.JGOFenceTransitionsJobIntentService

class JGOFenceTransitionsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = JobIntentService.enqueueWork(
        context,
        ComponentName(context, JGOFenceTransitionsJobIntentService::class.java),
        24,
        intent
    )

    companion object
}
