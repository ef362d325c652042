/*
 * Receives geofencing events delivered as intents, logs them in detail, and passes enter and exit
 * transitions on to the location handler. onHandleWork parses the event and writes debug and
 * verbose log lines, including a summary that looks each triggering request ID up in
 * app.geofences. It then either logs the event's error code, or collects the distinct request IDs
 * and the triggering location and calls app.locationHandler.triggerFences with enter set to true
 * or false. The companion supplies app and formatElapsedTime, which turns elapsed-realtime
 * nanoseconds into a readable duration for the log lines.
 */
package com.calreren.sdk.location.fences

import android.annotation.SuppressLint
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.JobIntentService
import androidx.core.util.TimeUtils
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.calreren.sdk.infra.AppServices2
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.infra.logVerbose
import java.text.SimpleDateFormat
import java.util.Locale
import com.calreren.sdk.location.toLocationFix as toJGOLocationFix

/**
 * Handles geofence transition events and forwards them to the app view model.
 */
internal class JGOFenceTransitionsJobIntentService : JobIntentService() {
    /**
     * Used as the tag for every logger call in this service.
     */
    private val TAG = "JGOFenceTransitionsJobIntentService"

    override fun onHandleWork(intent: Intent) {
        // Intents that carry no geofencing event are ignored.
        val event = GeofencingEvent.fromIntent(intent) ?: return

        app.logger.debug(TAG) {
            "onHandleIntent()"
        }
        // Logs the current elapsed-realtime clock, the same clock as the trigger location's
        // elapsedRealtimeNanos printed below, so the two can be compared.
        app.logger.logVerbose(TAG) {
            "....now.et=" + formatElapsedTime(SystemClock.elapsedRealtimeNanos())
        }
        app.logger.logVerbose(TAG) {
            "...intent= $intent"
        }
        // Builds a one-line summary: the transition, then each triggering fence with its label, id
        // and type, then trigger times and position.
        app.logger.logVerbose(TAG) {
            // The message is built inside the lambda, so this work happens only if logVerbose
            // invokes it; the lambda's last expression, sb.toString(), is the logged text.
            val sb = StringBuilder("...")
            val s = StringBuilder()
            s.append("GeoFenceEvent(")
                .append("transition=")
            val transition = event.geofenceTransition
            when (transition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> s.append("enter")
                Geofence.GEOFENCE_TRANSITION_EXIT -> s.append("exit")
                Geofence.GEOFENCE_TRANSITION_DWELL -> s.append("dwell")
                else -> s.append("<unknown>")
            }
            s.append(" fences=[")

            // If the event has no triggering list, the brackets in the summary stay empty.
            event.triggeringGeofences?.let { fences ->
                var isNotFirst = false
                // Every request ID gets an entry, even when app.geofences no longer knows it, so
                // the ID still shows up in the log.
                fences.forEach { geofence ->
                    val fence = app.geofences.getGeofence(geofence.requestId)

                    // A separator goes before every fence except the first.
                    if(!isNotFirst) isNotFirst = true
                    else {
                        s.append(", ")
                    }
                    if (fence != null) {
                        // For example, a fence labelled Home with id 7 gives "Home(7) ", followed
                        // by its type name.
                        val fenceLabelName = String.format("%s(%d) ", fence.label, fence.fenceId)
                        s.append(fenceLabelName)
                        val type = fence.type
                        when (type) {
                            JGOFence.FENCE_TYPE_CIRCLE -> s.append("circle")
                            JGOFence.FENCE_TYPE_POLYGON -> s.append("poly")
                            JGOFence.FENCE_TYPE_BEACON -> s.append("beacon")
                            else -> {
                                // An unrecognised type code is printed as its number, for example
                                // "<unknown 9>".
                                val defaultLabel = String.format("<unknown %d>", fence.type)
                                s.append(defaultLabel)
                            }
                        }
                    } else {
                        val geofenceErrorMessage = String.format("<couldn't find fence(%s)>", geofence.requestId)
                        s.append(geofenceErrorMessage)
                    }
                }
            }

            s.append("]")
            s.append("), trigger={")
            val location = event.triggeringLocation
            if (location == null) {
                s.append("null")
            } else {
                val now = SystemClock.elapsedRealtimeNanos()
                val deltaMs = (now - location.elapsedRealtimeNanos) / 1000 / 1000 / 1000

                // Locale.US keeps the date text and numbers in the same format whatever the device
                // locale is.
                val usFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                // Both moments are printed twice: as wall-clock dates (currentTimeMillis for now,
                // location.time for the fix) and as elapsed-realtime durations.
                val nowFormatted = formatElapsedTime(SystemClock.elapsedRealtimeNanos())
                val fixTs = formatElapsedTime(location.elapsedRealtimeNanos)
                s.append(
                    String.format(
                        Locale.US,
                        "now=%s(%s), ts=%s(%s) delta=%d loc=%f,%f(%f)",
                        usFormatter.format(System.currentTimeMillis()),
                        nowFormatted,
                        usFormatter.format(location.time),
                        fixTs,
                        deltaMs,
                        location.latitude, location.longitude, location.accuracy
                    )
                )
            }
            s.append("}")
            sb.append(s)
            sb.toString()
        }

        // An error event is only logged; no transition is forwarded.
        if (event.hasError()) {
            // Only three status codes get their own text; any other error code is logged as
            // "Geofence unknown error".
            val errorMessage = when(event.errorCode) {
                GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "Geofence not available"
                GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "Too many geofences"
                GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "Too many pending intents"
                else -> "Geofence unknown error"
            }
            app.logger.error(TAG) { errorMessage }
        } else {
            // toSet drops duplicate request IDs.
            val fenceIds = event.triggeringGeofences?.map { it.requestId }?.toSet()
            // The Android Location is converted into the SDK's own location fix type before it is
            // forwarded.
            val location = event.triggeringLocation?.toJGOLocationFix()

            // If either the fence IDs or the location is missing, nothing is forwarded.
            if (fenceIds == null || location == null) {
                // Both values are logged so the log shows which of the two was missing.
                app.logger.info(TAG) { "Missing fences/location, fences=$fenceIds, location=$location" }
                return
            }

            // Dwell and any other transition are ignored; only enter and exit reach the view
            // model.
            when (event.geofenceTransition) {
                // Entry and exit pass the same ID set and location; only the enter flag differs.
                Geofence.GEOFENCE_TRANSITION_ENTER -> app.locationHandler.triggerFences(
                    fenceIds, location, enter = true
                )
                Geofence.GEOFENCE_TRANSITION_EXIT -> app.locationHandler.triggerFences(
                    fenceIds, location, enter = false
                )
            }
        }
    }

    companion object {
        /**
         * The suppression is needed because the androidx TimeUtils.formatDuration used below is
         * marked as a restricted API.
         */
        @SuppressLint("RestrictedApi")
        fun formatElapsedTime(elapsedNs: Long): String {
            val result = StringBuilder()
            // Nanoseconds become milliseconds, e.g. 2_500_000_000 ns gives 2500 ms.
            val elapsedMs = elapsedNs / 1000 / 1000
            // formatDuration appends the duration text to result, which is then returned as a
            // string.
            TimeUtils.formatDuration(elapsedMs, result)
            return result.toString()
        }

        /**
         * Resolved again from SdkDelegate on every access.
         */
        val app: AppServices2
            get() = SdkDelegate.getSdkContext()
    }
}
