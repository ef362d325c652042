/*
 * Registers circular fences with the Play services geofencing client so that their enter and exit
 * transitions reach JGOFenceTransitionsBroadcastReceiver as broadcasts. Fences can be removed by
 * request id or all at once. The only state is appContext. getGeofencePendingIntent builds an
 * equal PendingIntent on every call, so reset removes exactly the fences that registerFences added
 * with it. Play services failures are turned into exceptions by their status code.
 */
package com.calreren.sdk.location.fences

import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.calreren.sdk.android.JGOFenceTransitionsBroadcastReceiver
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

internal class JGOAndroidGeofenceManager(
    private val appContext: Application
) : GeofenceProvider {
    /**
     * Fixed value reported to callers; registerFences does not check the list size against it.
     */
    override fun getCapacity(): Int = 75

    @SuppressLint("MissingPermission")
    override suspend fun registerFences(fences: List<GeofenceProvider.Geofence2>) {
        val builder =  GeofencingRequest.Builder()
        // A fence the device is already inside fires an enter event as soon as it is registered.
        builder.setInitialTrigger(
            GeofencingRequest.INITIAL_TRIGGER_ENTER
        )

        val geofences = mutableListOf<Geofence>()
        for (fence in fences) {
            val fenceId = fence.id
            val circle = fence.circle

            val radius = circle.radius
            // The negated comparison drops zero, negative and NaN radii, since any comparison with
            // NaN is false; a fence with radius 0.0 is skipped without notice.
            if (!(radius > 0.0)) continue

            val geofence =  Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(fenceId)

                // Set the circular region of this geofence.
                .setCircularRegion(
                    circle.center.latitude,
                    circle.center.longitude,
                    radius.toFloat()
                )

                // Set the expiration duration of the geofence.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                // Set the transition types of interest. Alerts are only generated for these
                // transition. We track entry and exit transitions.
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER
                        or Geofence.GEOFENCE_TRANSITION_EXIT
                )

                // Set the frequency of notifications.
                .setNotificationResponsiveness(0)
                .build()

            geofences += geofence
        }

        // When every fence was skipped, or the list was empty, no request reaches the geofencing
        // client.
        if (geofences.isEmpty()) return

        builder.addGeofences(geofences)
        val request = builder.build()

        val locationServices = LocationServices.getGeofencingClient(appContext)
        val task = locationServices
            .addGeofences(
                request,
                getGeofencePendingIntent()
            )
        try {
            // Suspends until the Play services task completes and rethrows its failure.
            task.await()
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so that coroutine cancellation is not wrapped as
            // a RuntimeException below.
            throw e
        } catch (e: Throwable) {
            val maybeStatus = e as? ApiException
            val errorMsg: String
            if (maybeStatus != null) {
                val code = maybeStatus.statusCode
                errorMsg = "Couldn't add fences: ${GeofenceStatusCodes.getStatusCodeString(code)}"
                // GEOFENCE_NOT_AVAILABLE or a generic ERROR means geofencing is disabled, and
                // TOO_MANY_GEOFENCES means the limit was hit. Any other code, or a failure that is
                // not an ApiException, ends in a plain RuntimeException.
                if (code == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE ||
                    code == CommonStatusCodes.ERROR
                ) {
                    throw JGOGeofencingDisabledException(
                        errorMsg,
                        e
                    )
                }
                if (code == GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES) {
                    throw JGOGeofenceLimitExceededException(
                        errorMsg,
                        e
                    )
                }
            } else {
                errorMsg = "Couldn't add fences: ${e.message}"
            }
            throw RuntimeException(errorMsg, e)
        }
    }

    override suspend fun removeFences(fenceIds: ArrayList<String>) {
        val locationServices = LocationServices.getGeofencingClient(appContext)
        // Removes by the same ids that registerFences passed to setRequestId.
        locationServices.removeGeofences(fenceIds).await()
    }

    override suspend fun reset() {
        val locationServices = LocationServices.getGeofencingClient(appContext)
        // Removes every fence registered with an equal PendingIntent, which is all fences added by
        // registerFences.
        locationServices.removeGeofences(getGeofencePendingIntent()).await()
    }

    fun getGeofencePendingIntent(): PendingIntent {
        val intent = Intent(appContext, JGOFenceTransitionsBroadcastReceiver::class.java)
        intent.action = "com.calreren.sdk.location.fences.action.PROCESS_UPDATES"

        // Request code 0 and the fixed action make each call return an equal PendingIntent.
        // FLAG_UPDATE_CURRENT keeps that single intent and replaces its extras.
        return PendingIntent.getBroadcast(
            appContext,
            0,
            intent,
            // Play services fills the GeofencingEvent extras in, so from API 31 it must be mutable.
            (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0) or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
