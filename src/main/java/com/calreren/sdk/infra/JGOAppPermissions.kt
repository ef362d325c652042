/*
 * Keeps the camera, location, notification and bluetooth grants as instance variables in the
 * variable repository, reads them back as access levels and writes new levels to them. A request
 * goes through the permission requester, and updateAccessLevel stores the result. It writes only
 * when the level differs from the one read back, then publishes the permission and level pair to
 * subscribers. A location change also updates the persisted settings. promptForServices walks a
 * list of service names, marks each recognised one as prompted and requests the matching
 * permission, sometimes then waiting on a system setting.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.infra.JGOAccessLevel.ALWAYS
import com.calreren.sdk.infra.JGOAccessLevel.NONE
import com.calreren.sdk.infra.JGOAppPermission.BLUETOOTH
import com.calreren.sdk.infra.JGOAppPermission.CAMERA
import com.calreren.sdk.infra.JGOAppPermission.LOCATION
import com.calreren.sdk.infra.JGOAppPermission.NOTIFICATIONS
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.persistent.LocationSettings
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.isTruthy

class JGOAppPermissions(
    private val logger: JGOLogger,
    private val variables: JGOVariableRepository,
    settings: SettingsRepository,
    private val permissionPrompts: PermissionRequester,
    private val systemSettings: AvailabilityChecker
) {
    private val persistentSettings = settings
    /**
     * Emits a permission and level pair only after updateAccessLevel has written a changed level;
     * permissionChangesFlow exposes this same subject.
     */
    private val permissionChanges =
        ObservableSubject<Pair<JGOAppPermission, JGOAccessLevel>>()
    val permissionChangesFlow: ObservableSubject<Pair<JGOAppPermission, JGOAccessLevel>> =
        permissionChanges
    /**
     * Each boolean variable starts false and the authorization string starts as NONE's jsonValue,
     * so getAccessLevel yields NONE for every permission before any update.
     */
    private val locationStatus = variables.createInstanceVariable(
        VAR_LOCATION_STATUS, JGOVariableValueType.BooleanType, false
    )
    private val pushServiceAccepted = variables.createInstanceVariable(
        VAR_PUSH_SERVICE_ACCEPTED, JGOVariableValueType.BooleanType, false
    )
    private val locationServiceAccepted = variables.createInstanceVariable(
        VAR_LOCATION_SERVICE_ACCEPTED, JGOVariableValueType.BooleanType, false
    )
    private val cameraServiceAccepted = variables.createInstanceVariable(
        VAR_CAMERA_SERVICE_ACCEPTED, JGOVariableValueType.BooleanType, false
    )
    private val bluetoothServiceAccepted = variables.createInstanceVariable(
        VAR_BLUETOOTH_SERVICE_ACCEPTED, JGOVariableValueType.BooleanType, false
    )
    private val locationAuthorization = variables.createInstanceVariable(
        VAR_LOCATION_AUTHORIZATION, JGOVariableValueType.StringType, JGOAccessLevel.NONE.jsonValue
    )

    /**
     * Requests [perm] from the user and stores the resulting access level.
     */
    suspend fun awaitPermissionRequest(perm: JGOAppPermission): JGOAccessLevel {
        val result = permissionPrompts.requestPermission(perm)
        updateAccessLevel(perm, result)
        return result
    }

    /**
     * Camera, notifications and bluetooth are stored as booleans, so they come back only as ALWAYS
     * or NONE; location stores the jsonValue string, so its exact level survives the round trip.
     */
    fun getAccessLevel(perm: JGOAppPermission): JGOAccessLevel {
        return when (perm) {
            CAMERA -> when {
                cameraServiceAccepted.evaluateDefault().isTruthy() -> ALWAYS
                else -> NONE
            }

            LOCATION -> {
                // When no level's jsonValue equals this string, the lookup below falls back to
                // NONE.
                val authorization = locationAuthorization.evaluateDefault()?.toString()
                JGOAccessLevel.values().firstOrNull {
                    it.jsonValue == authorization
                } ?: NONE
            }

            NOTIFICATIONS -> when {
                pushServiceAccepted.evaluateDefault().isTruthy() -> ALWAYS
                else -> NONE
            }

            BLUETOOTH -> when {
                bluetoothServiceAccepted.evaluateDefault().isTruthy() -> ALWAYS
                else -> NONE
            }
        }
    }

    fun updateAccessLevel(perm: JGOAppPermission, accessLevel: JGOAccessLevel) {
        // The identity check is made against the level read back from the variables, so a repeated
        // level neither writes nor publishes. For example, camera at NONE updated to ALWAYS writes
        // true and publishes once, and a second ALWAYS stops here.
        if (accessLevel === getAccessLevel(perm)) return
        logger.debug("JGOAppPermissions", null) { "${perm.name} access level is now ${accessLevel.jsonValue}" }
        when (perm) {
            CAMERA -> cameraServiceAccepted.setValue(accessLevel === ALWAYS, true, true)
            LOCATION -> {
                // Only foreground access counts as granted for the boolean flags and the persisted
                // setting; the exact level is still kept in locationAuthorization.
                val granted = accessLevel.includesForegroundAccess
                locationServiceAccepted.setValue(granted, true, true)
                persistentSettings.setLocationEnabled(granted)
                locationStatus.setValue(granted, true, true)
                locationAuthorization.setValue(accessLevel.jsonValue, true, true)
                // A refused location grant also clears the stored location.
                if (!granted) {
                    persistentSettings.clearLocation()
                }
            }

            NOTIFICATIONS -> pushServiceAccepted.setValue(accessLevel === ALWAYS, true, true)
            BLUETOOTH -> bluetoothServiceAccepted.setValue(accessLevel === ALWAYS, true, true)
        }

        // Publishing after all writes lets a subscriber that calls getAccessLevel see the new
        // level.
        permissionChanges.publish(perm to accessLevel)
    }

    /**
     * Names match case-insensitively and unknown names are skipped. Each request is awaited before
     * the next name is handled.
     */
    suspend fun promptForServices(services: Collection<String>) {
        // Location and bluetooth share one foreground prompt; only the first of them is requested.
        var promptedForeground = false
        services.forEach { service ->
            when (service.lowercase()) {
                "camera" -> {
                    persistentSettings.markPromptedCameraPermission()
                    // The prompted flag is looked up by name rather than created here, so the safe
                    // call does nothing when no such variable exists.
                    variables.getVariable(VAR_CAMERA_SERVICE_PROMPTED)?.setValue(true, true, true)
                    awaitPermissionRequest(CAMERA)
                }

                "push" -> {
                    persistentSettings.markPromptedPushPermission()
                    variables.getVariable(VAR_PUSH_SERVICE_PROMPTED)?.setValue(true, true, true)
                    awaitPermissionRequest(NOTIFICATIONS)
                }

                "location" -> {
                    persistentSettings.markPromptedLocationPermission()
                    variables.getVariable(VAR_LOCATION_SERVICE_PROMPTED)?.setValue(true, true, true)
                    if (!promptedForeground) {
                        val authorized = awaitPermissionRequest(LOCATION)
                        if (authorized.includesForegroundAccess) {
                            // Only waits for high-accuracy location once the grant includes
                            // foreground access.
                            systemSettings.awaitHighAccuracyLocationEnabled()
                        }
                    }
                    // Set even when the prompt was skipped. For example, with ["bluetooth",
                    // "location"] bluetooth is requested and location is only marked as prompted.
                    promptedForeground = true
                }

                "bluetooth" -> {
                    persistentSettings.markPromptedBluetoothPermission()
                    variables.getVariable(VAR_BLUETOOTH_SERVICE_PROMPTED)?.setValue(true, true, true)
                    if (!promptedForeground) {
                        val authorized = awaitPermissionRequest(BLUETOOTH)
                        if (authorized.includesForegroundAccess) {
                            // Only waits for bluetooth to be enabled once the grant includes
                            // foreground access.
                            systemSettings.awaitBluetoothEnabled()
                        }
                    }
                    promptedForeground = true
                }
            }
        }
    }

    companion object {
        private const val VAR_LOCATION_STATUS = "location_status"

        /**
         * The accepted-flag names are internal, so other code in the module can refer to these
         * variables; the rest stay private.
         */
        internal const val VAR_PUSH_SERVICE_ACCEPTED = "push_service_accepted"
        internal const val VAR_LOCATION_SERVICE_ACCEPTED = "location_service_accepted"
        internal const val VAR_CAMERA_SERVICE_ACCEPTED = "camera_service_accepted"
        internal const val VAR_BLUETOOTH_SERVICE_ACCEPTED = "bluetooth_service_accepted"

        private const val VAR_LOCATION_AUTHORIZATION = "location_authorization"

        private const val VAR_PUSH_SERVICE_PROMPTED = "push_service_prompted"
        private const val VAR_LOCATION_SERVICE_PROMPTED = "location_service_prompted"
        private const val VAR_CAMERA_SERVICE_PROMPTED = "camera_service_prompted"
        private const val VAR_BLUETOOTH_SERVICE_PROMPTED = "bluetooth_service_prompted"
    }
}
