/*
 * Applies geofence enter and exit events to stored fence state and keeps the current location fix.
 * triggerFences first swaps a stale fix's timestamp for the present time, stores the fix through
 * saveCurrentLocationIfNewer, then walks the given fence ids and changes each circle or polygon
 * fence's status, calling the fences trigger only on a real transition. If any status changed, all
 * fences are saved for the active property, and the in_fences variable is refreshed on every call.
 * Both public methods that touch currentLocation are synchronized on this handler, so fence
 * processing and location saves cannot interleave.
 */
package com.calreren.sdk.location

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.geometry.JGOPoint
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.Clock as TimeSource
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.location.fences.JGOCircleFence
import com.calreren.sdk.location.fences.JGOFence
import com.calreren.sdk.location.fences.JGOGeofences
import com.calreren.sdk.location.fences.JGOPolygonFence
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.network.JGOFencesTrigger
import com.calreren.sdk.persistent.FullPersistentState
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports

class JGOLocationHandler(
    private val logger: JGOLogger,
    private val persistentState: SettingsRepository,
    private val geofences: JGOGeofences,
    private val reports: JGOReports,
    private val variableRepository: JGOVariableRepository,
    private val timeSource: TimeSource,
    private val fencesTrigger: JGOFencesTrigger,
) {
    companion object {
        /**
         * Timestamps here are in seconds: the clock's milliseconds are divided by 1000, and
         * saveCurrentLocationIfNewer multiplies by 1000 when publishing.
         */
        private const val LOCATION_FRESHNESS_THRESHOLD_SECONDS: Long = 60
    }

    /**
     * Last accepted fix; null until the first save, and replaced only by a fix with a strictly
     * greater timestamp.
     */
    private var currentLocation: JGOLocationFix? = null

    /**
     * Returns true only when the status actually changes: an enter on an already inside fence, or
     * an exit on an already outside fence, does nothing and returns false.
     */
    private fun triggerCircleFence(
        fence: JGOCircleFence,
        extraKeywordMap: HashMap<String, String>,
        extra: String,
        enter: Boolean
    ): Boolean {
        val sb = StringBuilder()
        return if (enter) {
            if (fence.status == JGOFence.FENCE_STATUS_INSIDE) {
                false
            } else {
                fence.status = JGOFence.FENCE_STATUS_INSIDE
                // extra already ends with " ; ", so the description reads "latitude=... ;
                // longitude=... ; location-extra=... ; fence_id=X ; event=fence_enter".
                val extraDescription = sb
                    .append(extra)
                    .append("fence_id=")
                    .append(fence.fenceId)
                    .append(" ; event=")
                    .append("fence_enter")
                    .toString()
                fencesTrigger.enterFence(
                    fence,
                    extraDescription.toString(),
                    extraKeywordMap,
                )
                true
            }
        } else {
            if (fence.status == JGOFence.FENCE_STATUS_OUTSIDE) {
                false
            } else {
                fence.status = JGOFence.FENCE_STATUS_OUTSIDE
                val extraDescription = sb
                    .append(extra)
                    .append("fence_id=")
                    .append(fence.fenceId)
                    .append(" ; event=")
                    .append("fence_exit")
                    .toString()
                fencesTrigger.exitFence(fence, extraDescription, extraKeywordMap)
                true
            }
        }
    }

    /**
     * An enter event marks the enclosing circle, and the fix is then tested against the polygon
     * itself; only a fix inside the polygon fires enterFence and returns true.
     */
    private fun triggerPolygonFence(
        fence: JGOPolygonFence,
        extraKeywordMap: HashMap<String, String>,
        extra: String,
        currentLocation: JGOLocationFix,
        enter: Boolean
    ): Boolean {
        val sb = StringBuilder()
        return if (enter) {
            // A fence already in the enclosing-circle state returns false here without testing the
            // polygon again.
            if (fence.status == JGOFence.FENCE_STATUS_INSIDE
                || fence.status == JGOFence.FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE
            ) {
                false
            } else {
                // Points are built latitude first, then longitude, from the fix passed by
                // triggerFences.
                val inPoly = fence.polygon.contains(
                    JGOPoint.fromCoordinates(
                        currentLocation.latitude.toDouble(),
                        currentLocation.longitude.toDouble()
                    )
                )
                if (inPoly) {
                    fence.status = JGOFence.FENCE_STATUS_INSIDE
                    val extraDescription = sb
                        .append(extra)
                        .append("fence_id=")
                        .append(fence.fenceId)
                        .append(" ; event=")
                        .append("fence_enter")
                        .toString()
                    fencesTrigger.enterFence(fence, extraDescription, extraKeywordMap)
                    true
                } else {
                    // Fix is inside the enclosing circle but outside the polygon: the state is
                    // recorded and a debug report is sent, but no enter event fires and false is
                    // returned.
                    fence.status = JGOFence.FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE
                    reports.reportInfo(
                        JGOReportEventType.DEBUG_FENCE_INFO,
                        "enter enclosed circle of Poly= " + fence.fenceId + "," + fence.label + ',' + extra
                    )
                    false
                }
            }
        } else {
            // Any status other than outside, including the enclosing-circle state, counts as a
            // change, so an exit fires exitFence even if no enter was ever fired for this fence.
            if (fence.status == JGOFence.FENCE_STATUS_OUTSIDE) {
                false
            } else {
                fence.status = JGOFence.FENCE_STATUS_OUTSIDE
                val extraDescription = sb
                    .append(extra)
                    .append("fence_id=")
                    .append(fence.fenceId)
                    .append(" ; event=")
                    .append("fence_exit")
                    .toString()
                fencesTrigger.exitFence(fence, extraDescription, extraKeywordMap)
                true
            }
        }
    }

    @Synchronized
    fun triggerFences(
        fenceIds: Set<String>,
        location: JGOLocationFix,
        enter: Boolean
    ) {
        var newLocation = location
        val currentTimeSeconds = timeSource.currentTimeMillis() / 1000

        // check how old is this location
        val minutesOld = (currentTimeSeconds - location.timestamp)
        if (minutesOld > LOCATION_FRESHNESS_THRESHOLD_SECONDS) {
            // too old, use current time
            reports.reportError(
                JGOReportEventType.ERROR,
                "reported time is " + minutesOld + " seconds ago, using now()\n"
            )
            newLocation = JGOLocationFix(
                location.latitude,
                location.longitude,
                location.altitude,
                location.accuracy,
                location.bearing,
                location.speed,
                currentTimeSeconds,
                location.provider
            )
        }
        // The return value is ignored: fence processing goes on with newLocation even when it is
        // not newer than the stored fix.
        saveCurrentLocationIfNewer(newLocation, false)
        val latitude = newLocation.latitude
        val longitude = newLocation.longitude
        val locationExtra: String = newLocation.toLocationExtra()
        // s becomes the prefix of every fence's event description, ending in " ; " so fence_id
        // follows directly.
        val sb = StringBuilder()
        sb.append("latitude=")
        sb.append(latitude)
        sb.append(" ; ")
        sb.append("longitude=")
        sb.append(longitude)
        sb.append(" ; ")
        sb.append("location-extra=")
        sb.append(locationExtra)
        sb.append(" ; ")
        val s = sb.toString()
        // E.g. an enter at 1.5,2.5 for ids a and b reports "enter(1.5,2.5,<extra>):a,b," with a
        // trailing comma.
        val report = StringBuilder()
        if (enter) {
            report.append("enter(")
        } else {
            report.append("exit(")
        }
        report.append(latitude).append(',').append(longitude).append(',').append(locationExtra)
            .append("):")
        for (fenceId in fenceIds) {
            report.append(fenceId).append(',')
        }
        reports.reportInfo(JGOReportEventType.DEBUG_FENCE_INFO, report.toString())
        // The same map goes to every fence triggered in this call.
        val extraKeywordMap = HashMap<String, String>()
        extraKeywordMap["location"] = latitude.toString() + "," + longitude
        extraKeywordMap["location-extra"] = locationExtra
        var fencesUpdated = false
        for (fenceId in fenceIds) {
            // Empty ids and ids with no stored fence are skipped without changing fencesUpdated.
            val fence = if (fenceId.isNotEmpty()) geofences.fences[fenceId] else null
            fencesUpdated = if (fence != null) {
                when (fence.type) {
                    // Boolean or is not short-circuit, so each fence is still triggered after an
                    // earlier one has already changed.
                    JGOFence.FENCE_TYPE_CIRCLE -> fencesUpdated or triggerCircleFence(
                        fence as JGOCircleFence,
                        extraKeywordMap,
                        s,
                        enter
                    )
                    JGOFence.FENCE_TYPE_POLYGON -> fencesUpdated or triggerPolygonFence(
                        fence as JGOPolygonFence,
                        extraKeywordMap,
                        s,
                        newLocation,
                        enter
                    )
                    else -> fencesUpdated
                }
            } else {
                fencesUpdated
            }
        }
        // All fences are saved at once, and only when at least one status changed.
        if (fencesUpdated) {
            val propertyCode = geofences.propertyManager.activePropertyCode
            geofences.fenceDatabase.saveFences(
                propertyCode,
                geofences.fences
            )
        }
        // in_fences is created with an empty list if missing and is set on every call, with notify
        // on, even when nothing changed.
        val insideFences = geofences.variableRepository.getOrCreateVariable(
            "in_fences",
            JGOVariableValueType.ObjectType,
            emptyList<Any>(),
            false
        )
        val insideFenceIds = geofences.getInsideFenceIds()
        insideFences.setValue(insideFenceIds, notify = true, updateTimestamp = true)
    }

    /** A fix from the platform's location client; foreground tells whether the app is in front. */
    fun onLocationUpdate(update: JGOLocationFix, foreground: Boolean): Boolean = saveCurrentLocationIfNewer(update, foreground)

    /**
     * Returns true when the fix is accepted; a fix whose timestamp equals or precedes the current
     * one is rejected and nothing is reported or published.
     */
    @Synchronized
    fun saveCurrentLocationIfNewer(location: JGOLocationFix, forceReport: Boolean): Boolean {
        val currentLocation = currentLocation
        if (currentLocation != null && currentLocation.timestamp >= location.timestamp) {
            logger.logVerbose("JGOLocationHandler") {
                "ignoring location update at ${location.timestamp} because it isn't newer than current ${currentLocation.timestamp}"
            }
            return false
        }

        logger.debug("JGOLocationHandler") { "saveCurrentLocation($location)" }
        // The in-memory fix is replaced before persisting, so it stays updated even if the
        // persisted copy does not change.
        this.currentLocation = location
        // A false result from updateLocation only produces a debug report; it does not undo the
        // accepted fix or change the return value.
        if (!persistentState.updateLocation(location)) {
            reports.reportInfo(
                JGOReportEventType.DEBUG_LOCATION_INFO,
                "new location is OLDER than the saved location, so we didn't persist it"
            )
        }
        // forceReport is false from triggerFences and is the foreground flag when called from
        // onLocationUpdate.
        reports.reportLocation(location, forceReport)
        // Timestamp is converted to milliseconds for the variable, e.g. a fix at 1000 seconds is
        // published as 1000000.
        variableRepository.getOrCreateVariable(
            "last_location_fix",
            JGOVariableValueType.ObjectType,
            null,
            false
        ).setValue(
            mapOf(
                "latitude" to location.latitude,
                "longitude" to location.longitude,
                "accuracy" to location.accuracy,
                "timestamp" to location.timestamp * 1000
            ),
            notify = true,
            updateTimestamp = true
        )
        return true
    }
}
