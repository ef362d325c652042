/*
 * Follows a geofence from the backend's fence list to a /v2/trigger request. The test builds and
 * starts the app's launcher activity itself, waits until fence "7" has been loaded, and stops the
 * activity. It then fires the geofence PendingIntent with the extras a real transition carries,
 * checks that a job was scheduled for the transitions service, and runs that service's work by
 * reflection on the delivered broadcast. Finally it polls the backend's record for the trigger.
 * The order matters: the broadcast must have been sent before its intent can be handed to the
 * service.
 */
package com.calreren.jobs

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import androidx.core.app.JobIntentService
import com.calreren.sdk.location.fences.JGOAndroidGeofenceManager
import com.calreren.sdk.location.fences.JGOFenceTransitionsJobIntentService
import com.calreren.start.Host
import com.calreren.start.HostRunner
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Job 15: the fences of /v2/fences (stubs/scenes/default/fences.json) reach the app's geofences;
 * a geofence transition, delivered as Play services delivers it (the registered PendingIntent
 * with the GeofencingEvent extras) while the app is in the background, sends /v2/trigger.
 * Registering with Play services itself can't run here (LocationServices.API is not available).
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class FencesTest {
    companion object {
        /**
         * Runs once, before the first test.
         */
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    private fun launch(): ActivityController<Activity> {
        Host.sdk()
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent is the one the system would start; its component names the activity
        // class, which is loaded by name. The !! fails the test if the package has no launcher
        // activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup takes the activity through create, start, resume and becoming visible; the wait
        // gives the startup work time to run.
        return Robolectric.buildActivity(activityClass, launch).setup().also { Host.waitFor(2000) }
    }

    /** The extras GeofencingEvent.fromIntent reads: transition, the triggering fences, the fix. */
    private fun geofenceEvent(fenceId: String, transition: Int, lat: Double, lon: Double): Intent {
        // A circle of 150 metres around the given point that never expires and reports only the
        // given transition.
        val geofence = Geofence.Builder().setRequestId(fenceId).setCircularRegion(lat, lon, 150f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()
        // The geofence is written to a parcel and marshalled to bytes, because the extra holds a
        // list of byte arrays, one per geofence.
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        // The parcel is recycled only after marshall has read its contents.
        val bytes = parcel.marshall().also { parcel.recycle() }
        // The triggering fix is the fence centre itself, with 10 metres accuracy and the current
        // time.
        val location = Location("fused").apply {
            latitude = lat; longitude = lon; accuracy = 10f; time = System.currentTimeMillis()
        }
        return Intent()
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
            .putExtra("com.google.android.location.intent.extra.triggering_location", location)
    }

    @Test
    fun aFenceEnteredInTheBackgroundIsSentToTheBackend() {
        val controller = launch()
        val sdk = Host.sdk()
        // Polls up to 50 times, 100 ms apart, so about five seconds at most; once the fence is
        // found the remaining rounds do nothing.
        repeat(50) { if (sdk.geofences.getGeofence("7") == null) Host.waitFor(100) }
        assertEquals("Lobby", sdk.geofences.getGeofence("7")?.label)

        // The user leaves the app; later the phone enters the fence.
        controller.pause().stop()
        // Lets the move to the background settle before the transition arrives.
        Host.waitFor(500)
        val app = RuntimeEnvironment.getApplication()
        // The event goes through the PendingIntent this manager hands out, so it reaches the
        // component that intent targets.
        JGOAndroidGeofenceManager(app).getGeofencePendingIntent()
            .send(app, 0, geofenceEvent("7", Geofence.GEOFENCE_TRANSITION_ENTER, 36.1147, -115.1728))
        Host.waitFor(200)

        // The receiver hands the event to the job service; the job scheduler then runs its work.
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The pending job is looked up by the id the service is expected to use, and it must
        // belong to the transitions service.
        val job = shadowOf(scheduler).getPendingJob(24)
        assertEquals(JGOFenceTransitionsJobIntentService::class.java.name, job?.service?.className)
        // The last broadcast is the one the PendingIntent just sent, and its intent carries the
        // geofence extras.
        val delivered = shadowOf(app).broadcastIntents.last()
        val service = Robolectric.buildService(JGOFenceTransitionsJobIntentService::class.java).create().get()
        // onHandleWork is protected in JobIntentService, so it is reached by reflection and made
        // accessible; calling it runs the work at once instead of waiting for the scheduler.
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, delivered)

        // Same polling bound as above: about five seconds for the trigger to reach the backend.
        repeat(50) { if (Host.backend.triggers.isEmpty()) Host.waitFor(100) }
        val trigger = Host.backend.triggers.firstOrNull()
        assertNotNull("no /v2/trigger", trigger)
        // The trigger must name fence 7 and the enter transition.
        assertEquals("7", trigger!!["fence_id"])
        assertEquals("fence_enter", trigger["event"])
    }
}
