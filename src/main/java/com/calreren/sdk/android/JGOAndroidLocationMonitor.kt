/*
 * Tracks device location through the fused provider and switches between foreground, background
 * and inactive request modes. Location-permission changes and content resume/stop events both call
 * updateState. That method picks the new mode from the resumed flag and the access level, and it
 * acts only when the mode changes: it removes the current callback, then requests updates for the
 * new mode. Entering foreground mode also forwards the last known location at once. Every fix goes
 * to locationHandler under the monitor's lock, tagged with whether the current state is
 * foreground.
 */
package com.calreren.sdk.android

import android.annotation.SuppressLint
import android.app.Application
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.JGOAccessLevel
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.infra.JGOAppPermissions
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.location.JGOLocationHandler
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.observe2 as observe
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.location.toLocationFix
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Monitors the device location through Google Play Services FusedLocationProviderClient, respecting the
 * app lifecycle, and forwards each fix to a [JGOLocationHandler].
 *
 * When monitoring is allowed by the presence of location permission it will be active while the app
 * is foregrounded and optionally when backgrounded (depending on permission)
 */
internal class JGOAndroidLocationMonitor internal constructor(
    private val logger: JGOLogger,
    lifecycleEvents: AppCycleObservable,
    app: Application,
    private val appPermissions: JGOAppPermissions,
    private val locationHandler: JGOLocationHandler,
    val executor: JGOExecutor,
) {
    /**
     * Set only by the lifecycle callbacks, and read with the access level to pick the state.
     */
    private var contentResumed: Boolean = false
    private val locationClient = LocationServices.getFusedLocationProviderClient(app)
    /**
     * One callback instance serves every request, so a single removeLocationUpdates call stops
     * whichever mode was active.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // A result can hold several locations, and each is forwarded in order.
            for (location in locationResult.locations) {
                val fix = location.toLocationFix()
                synchronized(this@JGOAndroidLocationMonitor) {
                    // The foreground flag reflects the state when the fix arrives, so a fix
                    // delivered after a switch to background is tagged as background.
                    locationHandler.onLocationUpdate(
                        update = fix,
                        foreground = state == State.REQUESTING_FOREGROUND_UPDATES,
                    )
                }
            }
        }
    }

    enum class State {
        REQUESTING_FOREGROUND_UPDATES,
        REQUESTING_BACKGROUND_UPDATES,
        INACTIVE,
    }

    /**
     * Starting INACTIVE means the first updateState that yields an active state triggers a
     * request.
     */
    private var state = State.INACTIVE

    init {
        // Only LOCATION changes matter; changes to other permissions are ignored.
        appPermissions.permissionChangesFlow.observe { (permission, _) ->
            if (permission == JGOAppPermission.LOCATION) {
                updateState()
            }
        }

        lifecycleEvents.observeEvent(object : AppCycleAdapter() {
            override fun onContentResumed() {
                contentResumed = true
                updateState()
            }

            override fun onAllViewsStopped() {
                contentResumed = false
                updateState()
            }
        })
    }

    private fun updateState() {
        val accessLevel = appPermissions.getAccessLevel(JGOAppPermission.LOCATION)
        // Order matters. Resumed content with foreground access gives foreground mode even when
        // the level is ALWAYS. ALWAYS while stopped gives background mode. Foreground-only access
        // while stopped gives INACTIVE.
        val newState = when {
            contentResumed && accessLevel.includesForegroundAccess -> State.REQUESTING_FOREGROUND_UPDATES
            accessLevel == JGOAccessLevel.ALWAYS -> State.REQUESTING_BACKGROUND_UPDATES
            else -> State.INACTIVE
        }
        // An unchanged state does nothing, which avoids re-registering on repeated events.
        if (newState != state) {
            state = newState
            logger.debug("JGOAndroidLocationMonitor") { "State: $newState" }

            synchronized(this@JGOAndroidLocationMonitor) {
                // Updates are removed before any new request so that two requests never share the
                // callback. INACTIVE just leaves them removed.
                locationClient.removeLocationUpdates(locationCallback)
            }
            when (state) {
                State.REQUESTING_FOREGROUND_UPDATES -> {
                    // A null last location is skipped. The foreground flag is read when the
                    // listener runs, so a state change in between is reflected.
                    locationClient.lastLocation.addOnSuccessListener { location ->
                        location?.let {
                            val fix = it.toLocationFix()
                            synchronized(this@JGOAndroidLocationMonitor) {
                                locationHandler.onLocationUpdate(
                                    update = fix,
                                    foreground = state == State.REQUESTING_FOREGROUND_UPDATES,
                                )
                            }
                        }
                    }
                    requestForegroundUpdates()
                }

                State.REQUESTING_BACKGROUND_UPDATES -> requestBackgroundUpdates()
                State.INACTIVE -> {
                    // noop
                }
            }
        }
    }

    /**
     * A SecurityException from a permission revoked mid-way is reported, and state stays
     * REQUESTING_BACKGROUND_UPDATES even though no updates arrive.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    private fun requestBackgroundUpdates() {
        // The interval is five minutes, with fixes no closer than one minute, at balanced power
        // accuracy.
        val sampleTime = 5.minutes.inWholeMilliseconds

        val request = LocationRequest.Builder(sampleTime).apply {
            setMinUpdateIntervalMillis(1.minutes.inWholeMilliseconds)
            setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
        }.build()

        try {
            locationClient.requestLocationUpdates(request, LocationExecutor(this), locationCallback)
        } catch (e: SecurityException) {
            SdkDelegate.getSdkContext().logger.report(
                severity = JGOLogger.ReportedError.Severity.ERROR,
                error = e,
            )
        }
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    private fun requestForegroundUpdates() {
        // The interval is 90 seconds, with fixes no closer than 30 seconds, at high accuracy for
        // foreground use.
        val sampleTime = 90.seconds.inWholeMilliseconds
        val request = LocationRequest.Builder(sampleTime).apply {
            setMinUpdateIntervalMillis(30.seconds.inWholeMilliseconds)
            setPriority(Priority.PRIORITY_HIGH_ACCURACY)
        }.build()
        try {
            // A SecurityException here is reported the same way, and state stays
            // REQUESTING_FOREGROUND_UPDATES.
            locationClient.requestLocationUpdates(request, LocationExecutor(this), locationCallback)
        } catch (e: SecurityException) {
            SdkDelegate.getSdkContext().logger.report(
                severity = JGOLogger.ReportedError.Severity.ERROR,
                error = e,
            )
        }
    }

    companion object
}
