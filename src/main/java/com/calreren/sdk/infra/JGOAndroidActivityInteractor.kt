/*
 * Connects the SDK to the Android activity layer: it tracks the most recently created activity
 * through lifecycle callbacks, lets callers launch something from the main activity and suspend
 * until its result arrives, and republishes every result to activityResults subscribers.
 * awaitActivityResult stores its continuation in pendingResult, and onActivityResult later takes
 * and clears it under the mutex, then resumes it once interaction state is active. mainActivity is
 * assigned from outside and must be set before results can be awaited.
 */
package com.calreren.sdk.infra

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import com.calreren.sdk.android.AndroidThreads
import com.calreren.sdk.android.ui.ActivityPermissionResult
import com.calreren.sdk.android.ui.ActivityResult2
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.ObservableSubject
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

public class JGOAndroidActivityInteractor(
    app: Application,
    public val logger: JGOLogger,
    threads: AndroidThreads,
) : AppDelegate {
    /**
     * When null, awaitActivityResult returns at once and the exit and finish methods do nothing.
     */
    public var mainActivity: JGOMainActivity? = null

    public var activity: Activity? = null

    public val activityResults: ObservableSubject<ActivityResult2> = ObservableSubject()
    public val activityStates: ObservableSubject<ActivityPermissionResult> = ObservableSubject()
    public val activityListeners = ObservableSubject<Activity>()

    /**
     * Holds a single waiting caller, and a new await replaces any earlier one.
     */
    public var pendingResult: CancellableContinuation<ActivityResult>? = null

    public val lock = AndroidThreads.ReentrantMutex()

    init {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // This tracks the latest created activity, which is not necessarily the one in the
                // foreground.
                this@JGOAndroidActivityInteractor.activity = activity
            }

            override fun onActivityStarted(activity: Activity) = Unit

            override fun onActivityResumed(activity: Activity) = Unit

            override fun onActivityPaused(activity: Activity) = Unit

            override fun onActivityStopped(activity: Activity) = Unit

            override fun onActivitySaveInstanceState(activity: Activity, savedInstanceState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) {
                // The reference is cleared only when the tracked activity itself is destroyed, so
                // destroying an older activity leaves a newer reference intact.
                if (activity === this@JGOAndroidActivityInteractor.activity) {
                    this@JGOAndroidActivityInteractor.activity = null
                }
            }
        })
    }

    override fun exitToHomeScreen() {
        // Goes back to the home screen and closes the main activity.
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        mainActivity?.startActivity(startMain)
        mainActivity?.finish()
    }

    override fun finishMainActivity() {
        mainActivity?.finish()
    }

    public suspend fun awaitActivityResult(block: (JGOMainActivity) -> Unit): ActivityResult {
        // With no main activity nothing can be launched, so it returns result code 0 with no data
        // and does not suspend.
        val mainActivity = mainActivity ?: return ActivityResult(0, null)
        return suspendCancellableCoroutine { cont ->
            logger.debug("JGOActivityResultHelper", null) { "awaitActivityResult($block)" }
            // The continuation is stored before block runs, so a result delivered during the
            // launch still finds it.
            pendingResult = cont
            // Flag that an activity is about to be launched for a result.
            SdkDelegate.getSdkContext().lifecycle.isInBackground = true
            block(mainActivity)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = ActivityResult(resultCode, data)
        logger.debug("JGOActivityResultHelper", null) { "onActivityResult($result), extras=${result.data?.extras?.keySet()?.toHashSet()}, action=$pendingResult" }

        // Resumption runs in the foreground scope, so this method returns at once, and polling
        // every 25 ms holds the caller back until interaction state becomes active.
        SdkDelegate.getSdkContext().executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
            // Poll until connected before resuming the waiting caller.
            while (!SdkDelegate.getSdkContext().interactionState.isActive) {
                delay(25)
            }
            // Taking and clearing under the lock lets each stored continuation be resumed by one
            // delivery only, and the resume itself happens outside the lock.
            lock.lock()
            val cont = try {
                pendingResult.also { pendingResult = null }
            } finally {
                lock.unlock()
            }
            cont?.resume(result)
        }

        val srEvent = ActivityResult2(requestCode, resultCode, data)
        srEvent.toString()
        // Published whether or not a caller was waiting.
        activityResults.publish(srEvent)
    }

    public companion object
}
