/*
 * Hosts the main screen and forwards each lifecycle callback to a delegate that owns layout,
 * logging, permissions, the view model and intent handling. The delegate's initialized flag, saved
 * in instance state, makes an intent get handled once: on first create and again for every new
 * intent, but not when the activity is recreated. Back presses are resolved against the current
 * scene before falling back to the system, and permission and activity results are passed on to
 * the delegate's activity interactor.
 */
package com.calreren.sdk.android.ui

import android.content.Intent
import android.content.res.Configuration
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calreren.sdk.R
import com.calreren.sdk.actiondata.JGOADNavigateBack
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.android.JGOUsbAccessoryHandler
import com.calreren.sdk.box.JGOButtonBox
import com.calreren.sdk.box.params.JGOBoxType

/**
 * Main activity; its work is done through JGOMainActivityDelegate
 */
open class JGOMainActivity : AppCompatActivity() {
    /**
     * Must be assigned before onCreate runs; the first read there throws if it is not.
     */
    lateinit var delegate: JGOMainActivityDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before the content view is built on the next step, so the layout
        // inflates with it.
        setTheme(R.style.AppTheme)
        delegate.logger.w("JGOMainActivityDelegate", null, ::MainActivityDelegateOnCreate)

        delegate.layout.setActivityContent()

        // restore whether the launch intent was already handled
        if (savedInstanceState != null &&
            savedInstanceState.getBoolean(ARGS_EXTRAS_CLEARED_OUT, false)) {
            delegate.initialized = true
        }
        if (!delegate.initialized) {
            with(delegate) {
                handleIntent(activity.intent)
                initialized = true
            }
        }

        // Callbacks see the activity only after its intent has been handled.
        delegate.callbacks.onCreate(delegate.activity)
    }

    override fun onStart() {
        super.onStart()
        delegate.logger.w("JGOMainActivityDelegate", null, ::MainActivityDelegateOnStart)
        delegate.appViewModel.lifecycle.onViewStarted()
    }

    override fun onResume() {
        super.onResume()
        delegate.permissions.applyPermissionLevels()
        delegate.appViewModel.lifecycle.onViewResumed()
    }

    override fun onPause() {
        super.onPause()
        delegate.logger.w("JGOMainActivityDelegate", null, ::MainActivityDelegateOnPause)
        delegate.appViewModel.lifecycle.onViewPaused()
    }

    override fun onStop() {
        super.onStop()
        delegate.logger.w("JGOMainActivityDelegate", null, ::MainActivityDelegateOnStop)
        delegate.appViewModel.lifecycle.onViewStopped()
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.logger.w("JGOMainActivityDelegate", null, ::MainActivityDelegateOnDestroy)
        delegate.appViewModel.run {
            subscriptions.reset()
            dialogs.reset()

            lifecycle.onViewDestroyed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        delegate.logger.w("JGOMainActivityDelegate", null, ::MainActivityDelegateOnSaveInstanceState)
        outState.putBoolean(ARGS_EXTRAS_CLEARED_OUT, delegate.initialized)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        delegate.logger.w("JGOMainActivityDelegate", null) { MainActivityDelegateOnNewIntent(intent) }

        // The flag is false while handleIntent runs and true afterwards; setIntent makes later
        // reads of activity.intent return this intent.
        delegate.initialized = false
        intent.data
        delegate.activity.setIntent(intent)
        delegate.handleIntent(intent)
        delegate.initialized = true
        // Both an attach broadcast and a USB permission reply pass the accessory extra on; with no
        // handler set the call is skipped.
        if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED == intent.action ||
            JGOUsbAccessoryHandler.ACTION_USB_PERMISSION == intent.action) {
            delegate.usbAccessoryHandler?.connectAccessory(
               intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY),
               "onNewIntent()"
           )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Metrics and window are reapplied, then the current scene is marked stale in the scene
        // repository for the new configuration.
        delegate.applyDisplayMetrics()
        delegate.configureWindow()

        val lifecycle = delegate.appViewModel.lifecycle
        lifecycle.sceneRoot.currentScene?.template?.also { scene ->
            lifecycle.sceneRepository.invalidate(
                propertyCode = scene.propertyCode,
                staleSceneIds = setOf(scene.sceneId)
            )
        }
    }

    override fun onBackPressed() {
        // Back is resolved in order: a visible HW_BTN button box with an action enqueues that
        // action; otherwise, with more than one scene stacked, a navigate-back action is enqueued;
        // otherwise the system handles it. Example: one scene and no such box leads to
        // super.onBackPressed().
        val pid = delegate.appViewModel.platformInfo
        var navigatedBack = false
        // The first visible HW_BTN box in the tree is taken; if it is not a JGOButtonBox the cast
        // yields null and the stack check decides.
        val rootBox = pid.sceneRoot.currentScene?.box?.tree?.firstOrNull {
            it.boxType == JGOBoxType.HW_BTN && it.isVisibleInTree()
        } as? JGOButtonBox

        val actionQueue = pid.actionQueue
        val buttonAction = rootBox?.buttonPressAction
        if (rootBox != null && buttonAction != null) {
            actionQueue.enqueueItem(buttonAction)
            navigatedBack = true
        } else if (pid.sceneStack.sceneStackSize > 1) {
            actionQueue.enqueueAction(
                JGOADNavigateBack(
                    null,
                    JGOCauseType.CT_BUTTON_PRESS
                )
            )
            navigatedBack = true
        }

        if (!navigatedBack) {
            // if the app doesn't handle back, let the system handle it
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is published as an ActivityPermissionResult on the activity state stream for
        // whoever observes it.
        delegate.activityInteractor.activityStates.publish(
            ActivityPermissionResult(requestCode, permissions, grantResults)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        with(delegate) {
            logger.w("JGOMainActivityDelegate", null) { MainActivityDelegateOnActivityResult(requestCode, resultCode, data) }
            activityInteractor.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    /**
     * Request codes are distinct so results can be told apart by code.
     */
    public companion object {
        internal const val BLUETOOTH_REQUEST_CODE = 816
        internal const val LOCATION_RESOLUTION_REQUEST_CODE = 817
        internal const val LOCATION_SETTINGS_REQUEST_CODE = 818
        @Suppress("unused")
        internal const val ZENDESK_CHAT_REQUEST_CODE = 819
        private const val ARGS_EXTRAS_CLEARED_OUT = "extras_cleared_out"
        public const val EXTRA_SCAN_RESULT: String = "scan_result"

        internal const val REQUEST_CODE_AWAIT = 368
    }
}
