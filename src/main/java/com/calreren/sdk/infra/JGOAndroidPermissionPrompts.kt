/*
 * Asks the user for camera, bluetooth, notification and location access through the activity held
 * by the interactor, then reports the resulting JGOAccessLevel. requestPermission reads the
 * current level with checkAccessLevel, launches the request that fits the permission and the SDK
 * level, and reads the level again once the request finishes. Each launch goes through
 * invokeAndSuspend, which parks the calling coroutine in pendingRequest until it is resumed or
 * cancelled. Starting a new launch cancels the one still waiting, so at most one request is
 * pending at a time. Location requests also depend on whether the app's manifest asks for
 * background location.
 */
package com.calreren.sdk.infra

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import androidx.core.app.NotificationManagerCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calreren.sdk.R
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Lint is told to ignore missing-permission checks because each permission is checked at runtime
 * through hasPermission or checkAccessLevel.
 */
@SuppressLint("MissingPermission")
class JGOAndroidPermissionPrompts(
    private val context: Context,
    private val interactor: JGOAndroidActivityInteractor,
) : PermissionRequester {
    /**
     * Holds the continuation of the request currently waiting. Nothing in this class resumes it,
     * so a waiting caller stays suspended until the continuation is resumed from outside or
     * cancelled by the next invokeAndSuspend.
     */
    var pendingRequest: CancellableContinuation<Unit>? = null

    override fun cancel() {
    }

    /**
     * Returns at once if access is already ALWAYS. Otherwise it requests the permission, suspends
     * until that request ends, and returns the level read afterwards.
     */
    override suspend fun requestPermission(permission: JGOAppPermission): JGOAccessLevel {
        val access = checkAccessLevel(permission)
        if (access == JGOAccessLevel.ALWAYS) return access
        when (permission) {
            JGOAppPermission.CAMERA -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Below M nothing is requested, because hasPermission already treats every
                    // permission as granted there.
                    invokeAndSuspend { interactor.activity?.requestPermissions(arrayOf(Manifest.permission.CAMERA)) }
                }
            }
            JGOAppPermission.BLUETOOTH -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    invokeAndSuspend {
                        interactor.activity?.requestPermissions(
                            arrayOf(
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                            ),
                        )
                    }
                } else {
                    // Below S, checkAccessLevel judges bluetooth by ACCESS_FINE_LOCATION, so only
                    // the location flow can change its result.
                    requestLocationPermission(LOCATION_REQ_BLUETOOTH)
                }
            }
            JGOAppPermission.NOTIFICATIONS -> {
                promptForNotifications()
            }
            JGOAppPermission.LOCATION -> requestLocationPermission(LOCATION_REQ_LOCATION)
        }

        // This is read after the suspension ends, so it reflects whatever the user chose in the
        // system dialog.
        val newLevel = checkAccessLevel(permission)
        if (newLevel != JGOAccessLevel.ALWAYS) {
            when (permission) {
                JGOAppPermission.CAMERA -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val activity = interactor.activity
                        // A dialog needs a live window, so it is skipped when the activity is gone
                        // or finishing.
                        if (activity != null && !activity.isFinishing) {
                            // The coroutine may resume on any thread, so the dialog is built on
                            // the UI thread.
                            activity.runOnUiThread {
                                MaterialAlertDialogBuilder(activity)
                                    .setMessage(
                                        "This feature requires camera access.",
                                    )
                                    .setPositiveButton("Got it", null)
                                    .show()
                            }
                        }
                    }
                }
                JGOAppPermission.LOCATION -> {
                }
                JGOAppPermission.BLUETOOTH -> {
                }
                JGOAppPermission.NOTIFICATIONS -> {
                }
            }
        }
        return newLevel
    }

    /**
     * On S and above, coarse location counts as a grant too. Below S, only fine location is
     * checked and requested.
     */
    private val locationPermissions: Array<String>
        get() = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
            else -> arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        }

    private fun hasPermission(perm: String): Boolean {
        return when {
            // Below M, permissions are granted at install time, so every check passes.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> true
            else -> context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Maps each permission to a level using only checks that take effect immediately. It never
     * prompts the user.
     */
    fun checkAccessLevel(perm: JGOAppPermission): JGOAccessLevel {
        return when (perm) {
            JGOAppPermission.CAMERA -> {
                when {
                    hasPermission(Manifest.permission.CAMERA) -> JGOAccessLevel.ALWAYS
                    else -> JGOAccessLevel.NONE
                }
            }
            JGOAppPermission.BLUETOOTH -> {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        if (hasPermission(Manifest.permission.BLUETOOTH_SCAN) &&
                            hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                            JGOAccessLevel.ALWAYS
                        } else {
                            JGOAccessLevel.NONE
                        }
                    }
                    else -> when {
                        hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) -> JGOAccessLevel.ALWAYS
                        else -> JGOAccessLevel.NONE
                    }
                }
            }
            JGOAppPermission.NOTIFICATIONS -> when {
                areNotificationsEnabled(context) -> JGOAccessLevel.ALWAYS
                else -> JGOAccessLevel.NONE
            }
            JGOAppPermission.LOCATION -> {
                when {
                    // Example on SDK 30: with neither fine nor coarse location granted and a
                    // rationale pending, the result is DENIED. With fine location granted but not
                    // background location, the result is FOREGROUND. Below M, neither branch
                    // applies, so the result is ALWAYS.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && locationPermissions.none { hasPermission(it) } -> {
                        when {
                            // The rationale flag is set only after an earlier denial. With no
                            // activity, the check yields false, so the result falls to NONE.
                            locationPermissions.any { interactor.activity?.shouldShowRequestPermissionRationale(it) == true } ->
                                JGOAccessLevel.DENIED
                            else -> JGOAccessLevel.NONE
                        }
                    }
                    // Background location only exists as a separate permission from Q onward.
                    // Below Q, a foreground grant counts as ALWAYS.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        !hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> JGOAccessLevel.FOREGROUND
                    else -> JGOAccessLevel.ALWAYS
                }
            }
        }
    }

    /**
     * On TIRAMISU and above, it first requests POST_NOTIFICATIONS and gives up if that is refused.
     * If notifications are still off after that, it opens the app's notification settings and
     * waits there.
     */
    suspend fun promptForNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                invokeAndSuspend { interactor.activity?.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) }
                // The user refused the runtime permission, so opening the settings screen would
                // not change the result.
                if (!hasPermission(Manifest.permission.POST_NOTIFICATIONS)) return
            }
        }
        // With the runtime permission granted, the remaining causes are the app-wide notification
        // switch or a blocked channel. Both are checked by areNotificationsEnabled.
        if (checkAccessLevel(JGOAppPermission.NOTIFICATIONS) == JGOAccessLevel.ALWAYS) return

        val activity = interactor.activity ?: return
        val intent = Intent()
        when {
            // From O onward, the platform constants open the per-app notification screen. Below O,
            // the same screen is opened with the package name and uid passed as plain extras.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            }
            else -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", activity.packageName)
                intent.putExtra("app_uid", activity.applicationInfo.uid)
            }
        }
        // The settings screen is waited on like a permission dialog, through pendingRequest.
        invokeAndSuspend { activity.startActivity(intent) }
    }

    /**
     * Picks the request by SDK level. Below M, nothing happens.
     */
    suspend fun requestLocationPermission(requestCode: Int) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                // The manifest is read because background location can only be requested if the
                // app declares it. A missing permission list counts as not declared.
                val hasBackgroundLocation = packageInfo.requestedPermissions?.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == true
                when {
                    hasBackgroundLocation -> {
                        // On R and above, background location must be asked for after foreground
                        // access has been granted. So foreground is requested first if needed, and
                        // requestForegroundLocation then handles the background step.
                        if (!checkAccessLevel(JGOAppPermission.LOCATION).includesForegroundAccess) {
                            invokeAndSuspend { interactor.activity?.requestPermissions(locationPermissions, requestCode) }
                        }
                        requestForegroundLocation(requestCode)
                    }
                    else -> invokeAndSuspend { interactor.activity?.requestPermissions(locationPermissions, requestCode) }
                }
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                val hasBackgroundLocation = packageInfo.requestedPermissions?.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == true
                when {
                    // On Q, fine and background location can be asked for in a single request.
                    hasBackgroundLocation -> invokeAndSuspend {
                        interactor.activity?.requestPermissions(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            ),
                            requestCode,
                        )
                    }
                    else -> invokeAndSuspend { interactor.activity?.requestPermissions(locationPermissions, requestCode) }
                }
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                invokeAndSuspend { interactor.activity?.requestPermissions(locationPermissions, requestCode) }
            }
        }
    }

    /**
     * Does anything only when the level is exactly FOREGROUND. It requests background location
     * directly, or first shows an explanation dialog when the system reports a rationale. Without
     * an activity, it does nothing.
     */
    private suspend fun requestForegroundLocation(requestCode: Int) {
        if (checkAccessLevel(JGOAppPermission.LOCATION) == JGOAccessLevel.FOREGROUND) {
            val activity = interactor.activity
            val shouldRequest = when {
                activity == null -> false
                !activity.shouldInformAboutBackgroundLocation -> true
                else -> suspendCancellableCoroutine<Boolean> { cont ->
                    activity.runOnUiThread {
                        val dialogMessage = SpannableStringBuilder()
                        // backgroundPermissionOptionLabel exists only from R onward, which matches
                        // the only caller of this method.
                        dialogMessage.append("Please select “${activity.packageManager.backgroundPermissionOptionLabel}” in ")
                        // The app name is appended with a bold span that covers only its own
                        // characters.
                        dialogMessage.append(activity.getString(R.string.app_name), StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        dialogMessage.append(" app settings.")
                        // The dialog cannot be dismissed, so the continuation is always resumed by
                        // one of the two buttons.
                        MaterialAlertDialogBuilder(activity)
                            .setTitle("Allow location access when not using the app?")
                            .setMessage(SpannedString(dialogMessage))
                            .setPositiveButton("VIEW SETTINGS") { _, _ -> cont.resume(true) }
                            .setNeutralButton("CANCEL") { _, _ -> cont.resume(false) }
                            .setCancelable(false)
                            .show()
                    }
                }
            }
            // A false result means the user chose CANCEL, so no background request is made.
            if (shouldRequest) {
                invokeAndSuspend {
                    interactor.activity?.requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        requestCode,
                    )
                }
            }
        }
    }

    // Requests that name no code use the one the location requests use.
    private fun android.app.Activity.requestPermissions(permissions: Array<String>) =
        requestPermissions(permissions, LOCATION_REQ_LOCATION)

    // True when the system asks for an explanation before background location is requested again.
    private val android.app.Activity.shouldInformAboutBackgroundLocation: Boolean
        get() = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    // Cancels any earlier pending request, runs the action and suspends until the new request is resumed or cancelled.
    private suspend fun invokeAndSuspend(action: () -> Unit) {
        // Cancelling the earlier continuation ends the coroutine waiting on it with a
        // CancellationException.
        pendingRequest?.cancel()
        // Without a live activity the action cannot run, so there is nothing to wait for.
        if (interactor.activity == null) return
        // The continuation is stored before the action runs, so a result that arrives while the
        // action is still running can find it.
        suspendCancellableCoroutine<Unit> { cont ->
            pendingRequest = cont
            action()
        }
    }

    companion object {
        /**
         * Both request codes hold the same value, so a result handler cannot tell a
         * bluetooth-driven location request from a plain location request by its code.
         */
        private const val LOCATION_REQ_BLUETOOTH = 1337
        private const val LOCATION_REQ_LOCATION = 1337

        /**
         * Reports true only when three things hold: the POST_NOTIFICATIONS grant, which is assumed
         * below TIRAMISU; the app-wide notification switch; and, from O onward, the app's channel
         * not being set to IMPORTANCE_NONE.
         */
        fun areNotificationsEnabled(context: Context): Boolean {
            val sdk = Build.VERSION.SDK_INT
            val permissionGranted = sdk < Build.VERSION_CODES.TIRAMISU ||
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (!permissionGranted || !NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
            if (sdk >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // A channel that has not been created yet counts as enabled. Only an existing
                // channel set to IMPORTANCE_NONE disables notifications.
                val channel: NotificationChannel? = notificationManager.getNotificationChannel("CalrerenChannelId")
                if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) return false
            }
            return true
        }
    }
}
