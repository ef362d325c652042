/*
 * Opens the permissions scene from a link, taps its camera button and checks through Robolectric's
 * activity shadow that exactly the CAMERA permission was asked for and the prompted variable is
 * true. It then records the grant on the application and hands the result back to the activity
 * itself, expecting the accepted variable to turn true.
 */
package com.calreren.jobs

import android.Manifest
import android.content.pm.PackageManager
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job 14: a prompt_for_services button (stubs/scenes/default/scenes/permissions.json) asks Android
 * for the permission, and the user's grant comes back to the app as the service accepted.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class PermissionsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    /**
     * Looks the name up in the SDK's variable repository and evaluates its default; an unknown
     * name gives null, so the assertions below fail instead of throwing.
     */
    private fun variable(name: String) = Host.sdk().variableRepository.getVariable(name)?.evaluateDefault()

    @Test
    fun aCameraPromptAsksAndroidAndSeesTheGrant() {
        val activity = Host.launch("cher://open?sceneId=permissions")
        Host.tap(activity, "Allow the camera")
        val shadow = shadowOf(activity)
        // The tap's action runs asynchronously, so this polls up to 50 times at 100 ms (about 5 s)
        // until the activity has asked.
        repeat(50) { if (shadow.lastRequestedPermission == null) Host.waitFor(100) }
        val request = shadow.lastRequestedPermission
        assertNotNull("no permission requested", request)
        assertEquals(listOf(Manifest.permission.CAMERA), request!!.requestedPermissions.toList())
        assertEquals(true, variable("camera_service_prompted"))

        // The user taps "Allow" on the system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric does not answer the request, so the result goes back with the request's own
        // code and permissions, after the grant is recorded.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A fixed half second for the accepted variable to be written.
        Host.waitFor(500)
        assertEquals(true, variable("camera_service_accepted"))
    }
}
