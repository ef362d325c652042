/*
 * Checks whether Bluetooth and high-accuracy location are on, asks the user to enable them when
 * needed, and keeps a Bluetooth status variable and an availability flow current. Each await
 * method suspends the caller, launches a system prompt for a result, and parks the coroutine in
 * the shared pendingContinuation. The activity-result subscription in init resumes that coroutine
 * with a fresh check when the matching request code comes back. Only one request can wait at a
 * time: a second caller finds pendingContinuation set and gets false at once. Bluetooth state is
 * refreshed on adapter broadcasts, on app start and content resume, and once at construction.
 */
package com.calreren.sdk.infra

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.util.observeEvent
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("LongParameterList")
internal class JGOAndroidSystemSettings(
    private val appContext: Application,
    private val activityInteractor: JGOAndroidActivityInteractor,
    repository: JGOVariableRepository,
    lifecycleEvents: AppCycleObservable,
    val logger: JGOLogger,
    private val dialogs: JGODialogs
) : AvailabilityChecker {

    companion object {
        /**
         * Request codes tag each startActivityForResult call so the activityResults subscriber can
         * tell which await call a result belongs to. They must stay distinct from each other.
         */
        private const val REQ_CODE_ENABLE_BLUETOOTH = 816
        private const val REQ_CODE_ENABLE_LOCATION = 817
        private const val REQ_CODE_OPEN_SETTINGS_LOCATION = 818
    }

    /**
     * Repository variable that mirrors the adapter state as "powered_on", "powered_off" or
     * "unknown". It starts as "unknown" and is overwritten by the updateBluetoothStatus call at
     * the end of init.
     */
    private val bluetoothStatus: Variable<*> = repository.createInstanceVariable(
        name = "bluetooth_status",
        valueType = JGOVariableValueType.StringType,
        value = "unknown"
    )
    /**
     * The coroutine currently suspended in an await method. Whoever resumes it also clears it, so
     * null means no request is outstanding and a new one may start.
     */
    var pendingContinuation: CancellableContinuation<Boolean>? = null

    // Must be initialized before init, which already updates it
    private val availabilityState = MutableStateFlow(false)

    init {
        // Routes activity results by request code. Codes not listed here are ignored, so results
        // meant for other screens leave pendingContinuation alone.
        activityInteractor.activityResults.subscribe { resultInfo ->
            when (resultInfo.requestCode) {
                REQ_CODE_ENABLE_BLUETOOTH -> {
                    // The result code is not consulted; Bluetooth is read again from the adapter.
                    // A permission failure gives null, which resumes the caller with false.
                    pendingContinuation?.resume(safeCheckIfEnabled() == true)
                    pendingContinuation = null
                }
                REQ_CODE_ENABLE_LOCATION -> {
                    when (resultInfo.resultCode) {
                        Activity.RESULT_OK -> {
                            logger.logVerbose("JGOSystemSettings") {
                                "awaitHighAccuracyLocationEnabled(): User finished resolution request"
                            }
                            // RESULT_OK only means the resolution screen finished, so the answer
                            // is read again from both providers rather than assumed to be true.
                            pendingContinuation?.resume(isHighAccuracyLocationEnabled())
                            pendingContinuation = null
                        }
                        Activity.RESULT_CANCELED -> {
                            logger.logVerbose("JGOSystemSettings") {
                            "awaitHighAccuracyLocationEnabled(): User cancelled resolution request"
                        }
                    pendingContinuation?.resume(false)
                            pendingContinuation = null
                        }
                        else -> {
                            logger.reportError(IllegalArgumentException(
                                "Unexpected resultCode from location settings ${resultInfo.resultCode}"
                            ))
                            pendingContinuation?.resume(false)
                            pendingContinuation = null
                        }
                    }
                }
                REQ_CODE_OPEN_SETTINGS_LOCATION -> {
                    // The outcome comes from reading both providers again, not from the result
                    // code of the settings screen.
                    val hasHighAccuracy = isHighAccuracyLocationEnabled()
                    logger.logVerbose("JGOSystemSettings") {
                        "awaitHighAccuracyLocationEnabled(): User returned from settings " +
                            "with high accuracy = $hasHighAccuracy"
                    }
                    pendingContinuation?.resume(hasHighAccuracy)
                    pendingContinuation = null
                }
            }
        }

        // Receiver registered on the Application context; every adapter state change refreshes the
        // status variable and the flow.
        val bluetoothChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                updateBluetoothStatus()
            }
        }

        appContext.registerReceiver(
            bluetoothChangeReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        // Refreshes again on app start and on content resume, so readers see the adapter state as
        // of the latest return to the foreground.
        lifecycleEvents.observeEvent(object : AppCycleAdapter() {
            override fun onAppStarted() {
                updateBluetoothStatus()
            }

            override fun onContentResumed() {
                updateBluetoothStatus()
            }
        })

        // Initial read, so the variable and the flow hold the real state right after construction
        // instead of "unknown" and false.
        updateBluetoothStatus()
    }

    @SuppressLint("MissingPermission")
    override suspend fun awaitBluetoothEnabled(): Boolean {
        // A null default adapter means the device has no Bluetooth. The user is shown a message,
        // and the call returns false without waiting for an activity result.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            logger.debug("JGOSystemSettings") { "Bluetooth adapter is null" }
            dialogs.await(JGODialog.Message(
                "Sorry, Bluetooth is not supported by your device."
            ))
            return false
        }

        // Bluetooth LE is checked apart from the adapter. Again the message dialog is awaited
        // before returning false.
        if (!appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            logger.warn("JGOSystemSettings") { "Bluetooth LE is not supported by system" }
            dialogs.await(JGODialog.Message(
                "Sorry, Bluetooth LE is not supported by your device."
            ))
            return false
        }

        // A SecurityException inside safeCheckIfEnabled gives null, which counts as not enabled
        // here and leads to the enable request below.
        val alreadyEnabled = safeCheckIfEnabled() == true
        if (alreadyEnabled) {
            return true
        }

        // Without a current activity there is nothing to start the system prompt from, so the
        // answer is false.
        val activity = activityInteractor.activity ?: return false
        return suspendCancellableCoroutine { continuation ->
            // Another request is already waiting for a result
            if (pendingContinuation != null) {
                continuation.resume(false)
                return@suspendCancellableCoroutine
            }
            pendingContinuation = continuation
            // Clearing on cancellation lets a later call start a new request instead of being
            // refused with false by the check above.
            continuation.invokeOnCancellation { pendingContinuation = null }
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The coroutine stays suspended until the REQ_CODE_ENABLE_BLUETOOTH result reaches the
            // subscriber in init.
            activity.startActivityForResult(enableBtIntent, REQ_CODE_ENABLE_BLUETOOTH)
        }
    }

    override suspend fun awaitHighAccuracyLocationEnabled(): Boolean {
        // Both GPS and network providers must report enabled. For example, GPS on and network off
        // gives false and starts the request.
        if (isHighAccuracyLocationEnabled()) {
            logger.logVerbose("JGOSystemSettings") { "awaitHighAccuracyLocationEnabled(): Already enabled" }
            return true
        }

        logger.logVerbose("JGOSystemSettings") { "awaitHighAccuracyLocationEnabled(): Not enabled, requesting..." }
        val activity = activityInteractor.activity ?: return false
        return suspendCancellableCoroutine { continuation ->
            val client = LocationServices.getSettingsClient(activity)
            client.checkLocationSettings(
                LocationSettingsRequest.Builder()
                    .addLocationRequest(
                        LocationRequest.create().apply {
                            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                        }
                    )
                    .build()
            ).addOnCompleteListener { task ->
                // Another request is already waiting for a result
                if (pendingContinuation != null) {
                    continuation.resume(false)
                    return@addOnCompleteListener
                }

                // The continuation is stored before the result is read, so
                // promptForLocationSettings and the activity-result handler, which only see
                // pendingContinuation, can resume it later.
                pendingContinuation = continuation
                try {
                    // getResult rethrows a failure as ApiException, which sends its status code to
                    // the branches below. Returning normally means the settings are already
                    // satisfied.
                    task.getResult(ApiException::class.java)
                    logger.logVerbose("JGOSystemSettings") {
                        "awaitHighAccuracyLocationEnabled(): Location settings satisfied"
                    }
                    continuation.resume(true)
                    pendingContinuation = null
                } catch (exception: ApiException) {
                    when (exception.statusCode) {
                        // The user can fix the settings in a system dialog, and its outcome comes
                        // back under REQ_CODE_ENABLE_LOCATION.
                        CommonStatusCodes.RESOLUTION_REQUIRED -> {
                            logger.logVerbose("JGOSystemSettings") {
                                "awaitHighAccuracyLocationEnabled(): Resolution required, starting activity"
                            }
                            // If the dialog cannot be launched, or the exception is not
                            // resolvable, the code falls back to the manual settings prompt, which
                            // keeps the same pending continuation.
                            try {
                                (exception as ResolvableApiException).startResolutionForResult(
                                    activity,
                                    REQ_CODE_ENABLE_LOCATION
                                )
                            } catch (exception: IntentSender.SendIntentException) {
                                logger.reportError(exception)
                                promptForLocationSettings()
                            } catch (exception: ClassCastException) {
                                logger.reportError(exception)
                                promptForLocationSettings()
                            }
                        }
                        // The settings cannot be changed through a dialog, so the user is asked to
                        // open the system location settings instead.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            logger.logVerbose("JGOSystemSettings") {
                                "awaitHighAccuracyLocationEnabled(): Settings change unavailable"
                            }
                            promptForLocationSettings()
                        }
                        else -> {
                            // Any other status code ends the request with false.
                            continuation.resume(false)
                            pendingContinuation = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Each provider check gives false when there is no activity or the location manager throws, so
     * either case makes the whole result false.
     */
    fun isHighAccuracyLocationEnabled(): Boolean =
        isLocationProviderEnabled(LocationManager.GPS_PROVIDER) &&
            isLocationProviderEnabled(LocationManager.NETWORK_PROVIDER)

    /**
     * Needs the current activity to reach LocationManager. With no activity, or on any exception,
     * the provider counts as disabled.
     */
    private fun isLocationProviderEnabled(provider: String): Boolean {
        val activity = activityInteractor.activity ?: return false
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            locationManager.isProviderEnabled(provider)
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Shows a dialog offering the system location settings and resolves pendingContinuation
     * however the user leaves it. It expects the continuation to be set already.
     */
    private fun promptForLocationSettings() {
        val activity = activityInteractor.activity
        if (activity == null) {
            // There is no activity to host the dialog, so the waiting caller gets false at once.
            pendingContinuation?.resume(false)
            pendingContinuation = null
            return
        }

        logger.logVerbose("JGOSystemSettings") {
            "awaitHighAccuracyLocationEnabled(): Prompting user to enable manually..."
        }

        // Exactly one provider enabled means location is on, but not in high accuracy mode
        val message = when {
            // For example, GPS on and network off gives true xor false, which is true and selects
            // the high-accuracy message. Both off gives false and selects the general message.
            isLocationProviderEnabled(LocationManager.GPS_PROVIDER) xor
                isLocationProviderEnabled(LocationManager.NETWORK_PROVIDER) ->
                "Enable high accuracy location to continue."
            else ->
                "Enable location services to continue."
        }
        // AlertDialog must be built and shown on the UI thread, so this switches there whatever
        // thread called promptForLocationSettings.
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    logger.logVerbose("JGOSystemSettings") {
                        "awaitHighAccuracyLocationEnabled(): User chose view location settings"
                    }
                    val intent = Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    )
                    try {
                        // On success the caller stays suspended until
                        // REQ_CODE_OPEN_SETTINGS_LOCATION returns to the subscriber in init.
                        activity.startActivityForResult(
                            intent,
                            REQ_CODE_OPEN_SETTINGS_LOCATION
                        )
                    } catch (exception: ActivityNotFoundException) {
                        // If no activity handles the settings action, or launching it is refused,
                        // the request ends with false.
                        pendingContinuation?.resume(false)
                        pendingContinuation = null
                    } catch (exception: SecurityException) {
                        pendingContinuation?.resume(false)
                        pendingContinuation = null
                    }
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    logger.logVerbose("JGOSystemSettings") {
                        "awaitHighAccuracyLocationEnabled(): User chose not to view location settings"
                    }
                    // Choosing cancel ends the request with false and frees the slot for a later
                    // call.
                    pendingContinuation?.resume(false)
                    pendingContinuation = null
                }
                .setOnCancelListener {
                    logger.logVerbose("JGOSystemSettings") {
                        "awaitHighAccuracyLocationEnabled(): User cancelled dialog"
                    }
                    // Backing out of the dialog also releases the waiting caller with false, so a
                    // closed dialog does not leave the continuation pending.
                    pendingContinuation?.resume(false)
                    pendingContinuation = null
                }
                .show()
        }
    }

    /**
     * Returns null, not false, when the Bluetooth permission is missing, so callers can tell
     * unknown from off. A device with no adapter also gives null through the safe call.
     */
    private fun safeCheckIfEnabled(): Boolean? = try {
        BluetoothAdapter.getDefaultAdapter()?.isEnabled
    } catch (e: SecurityException) {
        logger.logVerbose("JGOSystemSettings") {
            "updateBluetoothStatus(): Missing permission to check if bluetooth is enabled"
        }
        null
    }

    private fun updateBluetoothStatus() {
        val bluetoothEnabled = safeCheckIfEnabled()
        // Maps the three-way result onto the status strings. For example, a SecurityException
        // gives null, which maps to "unknown".
        val newStatus = when (bluetoothEnabled) {
            true -> "powered_on"
            false -> "powered_off"
            null -> "unknown"
        }
        bluetoothStatus.setValue(newStatus, notify = true, updateTimestamp = true)
        // The flow carries only a plain flag, so unknown and off both publish false.
        availabilityState.value = bluetoothEnabled == true
    }

    /**
     * Exposes the live flow itself, so collectors see each update made by updateBluetoothStatus.
     */
    override fun getAvailabilityState() = availabilityState
}
