/*
 * Holds the main activity's collaborators and sets the activity up from init. Init registers the
 * activity with the interactor, then signals view creation, pushes display metrics and configures
 * the window. handleIntent turns the intent's data URI into a JGOUri, or null, for the launch
 * handler.
 */
package com.calreren.sdk.android.ui

import android.content.Intent
import android.os.Build
import android.view.WindowManager
import androidx.core.view.WindowCompat
import com.calreren.sdk.android.JGOUsbAccessoryHandler
import com.calreren.sdk.android.ui.compose.JGOMainComposeLayout
import com.calreren.sdk.android.ui.compose.update
import com.calreren.sdk.infra.JGOAndroidActivityInteractor
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOUri
import com.calreren.sdk.ui.JGOAppViewModel

class JGOMainActivityDelegate(
    val activityInteractor: JGOAndroidActivityInteractor,
    val appViewModel: JGOAppViewModel,
    val activity: JGOMainActivity,
    val callbacks: ActivityCreateCallbacks,
    val usbAccessoryHandler: JGOUsbAccessoryHandler?,
    val permissions: PermissionInteractor,
    val layout: JGOMainComposeLayout,
    val logger: JGOLogger,
) {
    var initialized = false

    init {
        logger.debug("JGOMainActivityDelegate", null) { "activityOnCreate() > $this" }

        // mainActivity is set before listeners are published, and both happen only when the
        // activity differs from the one already stored, so the same instance is not announced
        // twice.
        activityInteractor.apply {
            if (mainActivity != this@JGOMainActivityDelegate.activity) {
                mainActivity = this@JGOMainActivityDelegate.activity
                activityListeners.publish(this@JGOMainActivityDelegate.activity)
            }
        }

        appViewModel.lifecycle.onViewCreated()
        applyDisplayMetrics()
        configureWindow()
    }

    fun handleIntent(intent: Intent?) {
        // Without an intent or data the result is null, and null is still forwarded. The query
        // stays percent-encoded, while Uri.getFragment returns the fragment decoded.
        val launchUri = intent?.data?.let { uri ->
            JGOUri(
                scheme = uri.scheme,
                host = uri.host,
                queryString = uri.encodedQuery,
                fragment = uri.fragment
            )
        }
        appViewModel.launchUriHandler.onLaunchUri(launchUri)
    }

    fun configureWindow() {
        val window = activity.window

        // ADJUST_RESIZE shrinks the window while the keyboard is shown, and STATE_ALWAYS_HIDDEN
        // hides the keyboard whenever the window gains focus.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        // Passing false draws the content edge to edge behind the system bars, so the layout must
        // apply insets itself; the platform call needs API 30, and WindowCompat covers older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This lets content extend into a display cutout on the short edges; the attribute
            // exists only from API 28.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    fun applyDisplayMetrics() {
        // For example, a phone held upright gives false, which turns wide mode off.
        val landscape = activity.resources.configuration.orientation ==
                android.content.res.Configuration.ORIENTATION_LANDSCAPE
        appViewModel.rootLayoutSpec.updateWideMode(landscape)
        appViewModel.rootLayoutSpec.density.update(
            activity.resources.displayMetrics.density, writeToSettings = true, writeToDb = true)
        appViewModel.rootLayoutSpec.fontScale.update(
            activity.resources.configuration.fontScale, writeToSettings = true, writeToDb = true)
    }

    companion object
}
