/*
 * Keeps the in-memory set of geofences, rebuilds it from each download, and keeps the platform
 * geofence registration in step with it. Each downloaded model goes to parseFences, which builds a
 * new map, unregisters dropped ids and then calls registerClosestGeofences. That method ranks
 * fences by distance from the stored location, takes as many as the provider's capacity allows and
 * passes them to updateGeofences on a background task. Location permission changes either re-run
 * registration or mark inside fences as exited and clear the map. The fences map and lastLocation
 * are the shared state; fencesChangedSignal is published whenever the map is replaced.
 */
package com.calreren.sdk.location.fences

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.geometry.JGOCircle
import com.calreren.sdk.geometry.JGOPoint
import com.calreren.sdk.geometry.JGOPolygon
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.JGOAccessLevel
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.infra.JGOAppPermissions
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSession
import com.calreren.sdk.location.JGOLocationFix
import com.calreren.sdk.network.JGOFencesDownloader
import com.calreren.sdk.network.JGOFencesTrigger
import com.calreren.sdk.network.JGONetworkHeaders
import com.calreren.sdk.network.models.JGOFencesModel
import com.calreren.sdk.persistent.FenceStore
import com.calreren.sdk.persistent.LocationSettings
import com.calreren.sdk.persistent.SettingsRepository as LocationSettingsStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.observe2 as observe
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.geometry.haversineDistance as distanceInMiles
import kotlin.math.min

/**
 * All listeners are wired in init, so the map only changes on events that fire after construction;
 * reload seeds it from storage.
 */
class JGOGeofences(
    appCycle: AppCycleObservable,
    private val fencesTrigger: JGOFencesTrigger,
    val propertyManager: JGOPropertyManager,
    locationSettingsStore: LocationSettingsStore,
    private val reports: JGOReports,
    private val logger: JGOLogger,
    headers: JGONetworkHeaders,
    val fenceDatabase: FenceStore,
    private val geofenceManager: GeofenceProvider,
    threads: DispatcherProvider,
    private val appPermissions: JGOAppPermissions,
    private val executor: JGOExecutor,
    val variableRepository: JGOVariableRepository,
    session: JGOSession,
    downloader: JGOFencesDownloader,
) {
    companion object {
        private const val TAG = "JGOGeofences"
    }

    private val locationStore = locationSettingsStore

    /**
     * Location used by the last registration, compared with the stored fix to throttle
     * re-registration; location loss and each download clear it so the next call is not throttled.
     */
    private var lastLocation: JGOLocationFix? = null
    /**
     * Published after each replacement of the fence map, and also after location loss changes
     * fence statuses.
     */
    val fencesChangedSignal = ObservableSubject<Unit>()

    /**
     * Keyed by the fence id as a string; circles and polygons share this key space, so one id maps
     * to one fence.
     */
    var fences: Map<String, JGOFence> = emptyMap()

    fun getGeofence(id: String): JGOFence? = fences[id]

    /** Replaces the fences in memory with those saved for the active property. */
    fun reload() {
        // A null result from the store leaves an empty map; fencesChangedSignal is not published
        // here.
        fences = fenceDatabase.loadFences(propertyManager.activePropertyCode) ?: emptyMap()
    }

    init {
        // Evaluated per request, so the header lists the fences inside at that moment, e.g. fences
        // 3 and 7 inside give "3,7".
        headers.headerProviders.add {
            mapOf("x-calreren-in-fences" to getInsideFenceIds().joinToString(","))
        }
        // Only location permission changes matter; ALWAYS re-runs registration, and any other
        // level marks inside fences exited and empties the map.
        appPermissions.permissionChangesFlow.observe { (permission, accessLevel) ->
            if (permission == JGOAppPermission.LOCATION) {
                if (accessLevel == JGOAccessLevel.ALWAYS) {
                    registerClosestGeofences()
                } else {
                    handleLocationDisabled()
                }
            }
        }
        // Clearing the app's data and every login event empty the fence map.
        appCycle.observeEvent(FenceClearListener(this))
        session.loginEvents.observe { removeDownloadedFences() }

        // Each downloaded model is merged into the map, which then triggers registration.
        downloader.fencesHolder.observe { model ->
            parseFences(model)
        }
    }

    /**
     * Reads the current map, so the id order follows that map's iteration order.
     */
    fun getInsideFenceIds(): List<Int> =
        fences.values
            .filter {
                it.status == JGOFence.FENCE_STATUS_INSIDE
            }
            .map {
                it.fenceId
            }

    /**
     * Statuses and exit events are changed under the instance lock; emptying the map happens after
     * the lock is released.
     */
    private fun handleLocationDisabled() {
        synchronized(this) {
            logger.warn(TAG) { "handleLocationDisabled()" }

            // Cleared so the first registration after permission returns is not throttled by time
            // or distance.
            lastLocation = null

            // The platform reset runs asynchronously and may finish after this method returns.
            executor.launchInBackground { geofenceManager.reset() }

            val logging = hashMapOf("reason" to "location_disabled")
            // Only fences currently inside get an exit event; each is set to UNKNOWN before its
            // exit is sent.
            fences.values.forEach { fence: JGOFence ->
                if (fence.status == JGOFence.FENCE_STATUS_INSIDE) {
                    fence.status = JGOFence.FENCE_STATUS_UNKNOWN
                    val fenceId = fence.fenceId
                    fencesTrigger.exitFence(
                        fence,
                        "fence_id=$fenceId ; event=fence_exit",
                        logging,
                    )
                }
            }

            fencesChangedSignal.publish(Unit)
        }
        // Empties the map and publishes the change signal a second time.
        removeDownloadedFences()
    }

    /**
     * Registers the closest fences with the geofence manager. When a previous registration location exists,
     * this only happens once 5+ seconds have passed AND we moved 5+ miles away from it.
     */
    private fun registerClosestGeofences() {
        // Returns without work when the map is empty or location access is not ALWAYS;
        // lastLocation is left as it was, so the next call still compares with the old fix.
        if (fences.isEmpty()) {
            logger.debug(TAG) { "registerClosestGeofences(): No fences" }
            return
        } else if (appPermissions.getAccessLevel(JGOAppPermission.LOCATION) != JGOAccessLevel.ALWAYS) {
            logger.debug(TAG) { "registerClosestGeofences(): Background location permission required" }
            return
        }

        val previous = lastLocation
        val newLocation = locationStore.getLastLocation()

        // When the stored fix equals the last registered one, nothing is registered. A new
        // download clears the last registered fix first.
        if (previous != null && previous == newLocation) return

        // The throttle applies only when both fixes exist; with no previous fix, registration goes
        // ahead at once. Example: timestamps 3 apart return early even after a long move, 60 apart
        // with 2 miles moved return early, and 60 apart with 8 miles continue.
        if (newLocation != null && previous != null) {
            val secondsElapsed = newLocation.timestamp - previous.timestamp
            val milesTraveled = distanceInMiles(
                JGOPoint(previous.latitude.toDouble(), previous.longitude.toDouble()),
                JGOPoint(newLocation.latitude.toDouble(), newLocation.longitude.toDouble())
            )
            logger.debug(TAG) { "registerClosestGeofences(): It's been $secondsElapsed seconds and we traveled $milesTraveled miles since last register" }
            if (secondsElapsed < 5) {
                logger.verbose(TAG) { "registerClosestGeofences(): Haven't waited long enough to re-register (${secondsElapsed} seconds)" }
                return
            } else if (milesTraveled < 5) {
                logger.verbose(TAG) { "registerClosestGeofences(): Haven't moved far enough to re-register (${milesTraveled} miles)" }
                return
            }
        }

        // Without a fix, the order is circles and then polygons in map order rather than by
        // distance; polygons with no enclosing circle are left out.
        val sortedFences: List<JGOFence> = if (newLocation == null) {
            // No location, just register circular fences and polygons with an enclosing circle up to limit
            val result: MutableList<JGOFence> = mutableListOf()
            result.addAll(fences.values.filter { it.type == JGOFence.FENCE_TYPE_CIRCLE})
            result.addAll(
                fences.values
                .filter { it.type == JGOFence.FENCE_TYPE_POLYGON }
                .mapNotNull { (it as JGOPolygonFence).polygon.smallestEnclosingCircle?.let { _ -> it } }
            )
            result
        } else {
            val currentLocation = JGOPoint(newLocation.latitude.toDouble(), newLocation.longitude.toDouble())

            // Distance is measured to the circle, or to the polygon's enclosing circle; other
            // types and polygons with no enclosing circle get NaN, so they are not ranked and keep
            // their previous distanceToCurrentLocation.
            val distances: MutableMap<JGOFence, Double> = HashMap()
            for (fence in fences.values) {
                val distance: Double = if (fence.type == JGOFence.FENCE_TYPE_CIRCLE) {
                    val circleFence = fence as JGOCircleFence
                    currentLocation.distanceToCircle_meters(circleFence.circle)
                } else if (fence.type == JGOFence.FENCE_TYPE_POLYGON) {
                    val polygonFence = fence as JGOPolygonFence
                    val enclosingCircle: JGOCircle? = polygonFence.polygon.smallestEnclosingCircle
                    if (enclosingCircle != null) {
                        currentLocation.distanceToCircle_meters(enclosingCircle)
                    } else {
                        Double.NaN
                    }
                } else {
                    Double.NaN
                }
                if (!distance.isNaN()) {
                    fence.distanceToCurrentLocation = distance
                    distances[fence] = distance
                }
            }

            // Nearest first; fences at equal distance keep the HashMap's arbitrary order.
            distances.entries
                .sortedBy { it.value }
                .map { it.key }
        }

        // Take up to the limit
        val closestFences =
            sortedFences.subList(
                0,
                min(geofenceManager.getCapacity(), sortedFences.size)
            )
        // Example: a capacity of 100 with 130 ranked fences gives 100 closest and 30 farthest,
        // while 40 ranked fences give 40 closest and none farthest. Both lists are views over
        // sortedFences.
        val farthestFences =
            sortedFences.subList(closestFences.size, sortedFences.size) // these are already registered geofences that we want to remove to make room for closest fences

        logger.debug(TAG) {
            "registerClosestGeofences(): found closest ${closestFences.size} of ${sortedFences.size} fences, location=$newLocation"
        }

        // Recorded before the background update runs, so a failed registration still throttles the
        // next attempt from nearby.
        lastLocation = newLocation
        reports.reportInfo(JGOReportEventType.DEBUG_LOCATION_INFO, "closest fences: $closestFences")

        // Registration runs off the caller's thread, and this method returns before it completes.
        executor.launchInBackground { updateGeofences(closestFences, farthestFences) }
    }

    /**
     * Removes the fences ranked beyond capacity and then registers the closest ones; failures in
     * removal and registration are logged rather than rethrown.
     */
    private suspend fun updateGeofences(closestFences: List<JGOFence>, farthestFences: List<JGOFence>) {
        // No fences to register, just unregister everything
        if (closestFences.isEmpty()) {
            // An empty closest list clears every platform registration instead of removing fences
            // by id.
            geofenceManager.reset()
            return;
        }

        // If there are fences that are now further away, remove them
        try {
            if (farthestFences.isNotEmpty()) {
                logger.info(TAG) { "registerClosestGeofences(): removing ${farthestFences.size} farthest fences"}
                geofenceManager.removeFences(ArrayList(farthestFences.map { it.fenceId.toString() }))
            }
        } catch (e: Throwable) {
            logger.error(TAG, e) { e.toString() }
        }

        // Map fences to Geofence object and register with geofence manager
        val geofencesToAdd: List<GeofenceProvider.Geofence2> =
            closestFences.mapNotNull { fence ->
                val circle: JGOCircle? = when (fence.type) {
                    JGOFence.FENCE_TYPE_CIRCLE -> {
                        val circleFence = fence as JGOCircleFence
                        if (circleFence.circle.radius > 0) {
                            circleFence.circle
                        } else {
                            null
                        }
                    }
                    JGOFence.FENCE_TYPE_POLYGON -> {
                        val polygonFence = fence as JGOPolygonFence
                        polygonFence.polygon.smallestEnclosingCircle
                    }
                    else -> null
                }
                circle?.let { GeofenceProvider.Geofence2(fence.fenceId.toString(), it) }
            }

        try {
            logger.info(TAG) { "registerClosestGeofences(): registering ${closestFences.size} closest fences..." }
            geofenceManager.registerFences(geofencesToAdd)
            logger.info(TAG) { "registerClosestGeofences(): ${closestFences.size} fences added" }
        } catch (e: JGOGeofenceLimitExceededException) {
            // Too many geofences registered: unregister all existing and then re-register just the closest
            logger.debug(TAG) { "registerClosestGeofences(): geofence limit exceeded, removing all and registering again" }
            // After a limit error, everything is reset and the same list is registered once more;
            // a second failure is only logged.
            try {
                geofenceManager.reset()
                logger.verbose(TAG) { "registerClosestGeofences(): All existing fences unregistered, registering ${closestFences.size} closest fences..." }
                geofenceManager.registerFences(geofencesToAdd)
                logger.info(TAG) { "registerClosestGeofences(): ${closestFences.size} fences registered" }
            } catch (e: Throwable) {
                logger.error(TAG, e) { e.toString() }
            }
        } catch (e: JGOGeofencingDisabledException) {
            // Disabled geofencing is logged at info level, not as an error.
            logger.info(TAG) {
                e.message ?: "Couldn't registered fences, geofencing disabled"
            }
        } catch (e: Throwable) {
            logger.error(TAG, e) { e.toString() }
        }
    }

    /**
     * Replaces the map with an empty one and publishes the change; it runs on location loss and on
     * each login, and it leaves platform registrations alone.
     */
    fun removeDownloadedFences() {
        logger.debug(TAG) { "removeAllFences()" }

        val result: Map<String, JGOFence> = HashMap()
        if (result.isEmpty()) {
            reports.reportInfo(JGOReportEventType.DEBUG_FENCE_INFO, "has NO fences")
        }
        fences = result.toMap()
        fencesChangedSignal.publish(Unit)
    }

    /**
     * Builds the result in a copy of the map, so readers keep seeing the old map until the swap at
     * the end.
     */
    private fun parseFences(response: JGOFencesModel) {
        logger.debug(TAG) { "parseFences(circles=${response.circles?.size}, polygons=${response.polygons?.size}, beacons=${response.beacons?.size})" }
        // All known fences are marked invalid first, and matches in the response are marked valid
        // again. Fences missing from the response are removed from the map and unregistered
        // below.
        fences.entries.forEach { it.value.isValid = false }

        val result = fences.toMutableMap()

        val circles = response.circles
        // A null circle list resets platform registration; the circles it held are then dropped
        // below as invalid. Polygons are still parsed.
        if (circles == null) {
            executor.launchInBackground { geofenceManager.reset() }
        } else {
            for (circleModel in circles) {
                val center = circleModel.center
                // A circle model with no center is skipped, so an existing fence with that id
                // stays invalid and is dropped below.
                if (center != null) {
                    val circle: JGOCircle = JGOCircle(
                        JGOPoint(center.latitude, center.longitude),
                        circleModel.radius
                    )
                    val circleFence: JGOCircleFence = JGOCircleFence(circle)
                    circleFence.status = JGOFence.FENCE_STATUS_UNKNOWN
                    circleFence.type = JGOFence.FENCE_TYPE_CIRCLE
                    circleFence.fenceId = circleModel.fenceId
                    circleFence.label = circleModel.label
                    circleFence.trigger = circleModel.trigger
                    circleFence.ttl = circleModel.ttl

                    val key = circleFence.fenceId.toString()
                    val existing = result[key]
                    if (existing != null) {
                        if (existing.type == JGOFence.FENCE_TYPE_CIRCLE) {
                            // An equal existing circle is kept as it is, including its current
                            // status; a new or changed circle replaces it with status UNKNOWN and
                            // isUpdated set. A later response entry with the same id is checked
                            // against the earlier one in the same way.
                            if (circleFence == existing) {
                                // Already have this fence
                                existing.isValid = true
                                continue
                            }
                        }
                    }

                    circleFence.isUpdated = true
                    circleFence.isValid = true
                    result[key] = circleFence
                }
            }
        }

        response.polygons?.let { polygonsModel ->
            for (polygonModel in polygonsModel) {
                val points: ArrayList<JGOPoint> = ArrayList()
                // Null points give an empty polygon, which still becomes a fence; whether it has
                // an enclosing circle decides whether it is later registered.
                polygonModel.points?.let { points.addAll(it.map { JGOPoint(it.latitude, it.longitude) }) }
                val polygon: JGOPolygon = JGOPolygon(points)
                val polygonFence: JGOPolygonFence = JGOPolygonFence(polygon)
                polygonFence.status = JGOFence.FENCE_STATUS_UNKNOWN
                polygonFence.type = JGOFence.FENCE_TYPE_POLYGON
                polygonFence.fenceId = polygonModel.fenceId
                polygonFence.label = polygonModel.label
                polygonFence.trigger = polygonModel.trigger
                polygonFence.ttl = polygonModel.ttl
                reports.reportInfo(JGOReportEventType.DEBUG_LOCATION_INFO, "enclosing circle for ${polygonFence.label}: ${polygon.smallestEnclosingCircle}")

                val key = polygonFence.fenceId.toString()
                val existing = result[key]
                // Polygons follow the same keep-or-replace rule; a circle stored under the same id
                // never matches here, so the polygon replaces it.
                if (existing?.type == JGOFence.FENCE_TYPE_POLYGON) {
                    val existingPolygon = existing as JGOPolygonFence
                    if (polygonFence == existingPolygon) {
                        // Already have this fence
                        existingPolygon.isValid = true
                        continue
                    }
                }

                polygonFence.isUpdated = true
                polygonFence.isValid = true
                result[key] = polygonFence
            }
        }

        // Ids absent from this response, and every circle when the circle list is null, are taken
        // out of the new map and unregistered in the background.
        val dropped = result.filterValues { !it.isValid }.keys.toList()
        result.keys.removeAll(dropped)
        if (dropped.isNotEmpty()) {
            executor.launchInBackground {
                try {
                    geofenceManager.removeFences(ArrayList(dropped))
                } catch (e: Throwable) {
                    logger.error(TAG, e) { e.toString() }
                }
            }
        }

        // The swap and the signal happen while the background removal may still be running.
        fences = result
        fencesChangedSignal.publish(Unit)
        // The counts come from the response, not from the merged map.
        reports.reportInfo(
            JGOReportEventType.DEBUG_FENCE_INFO,
            "#fences: ${response.circles?.size ?: 0} circles / ${response.polygons?.size ?: 0} polys",
        )
        // Each download triggers registration, subject to the permission check above. Clearing the
        // last registered fix skips the throttle for the new fence set.
        lastLocation = null
        registerClosestGeofences()
    }
}
