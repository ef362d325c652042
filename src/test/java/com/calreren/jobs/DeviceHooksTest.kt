/*
 * Robolectric tests that check the app's use of device services: an accelerometer reading sent to
 * the registered listeners of a shake scene, the activity lifecycle that must release and then
 * re-take the sensor listener, and the Wi-Fi suggestion the app adds at launch. Each test drives
 * the app through Host, which is started once for the class. Under the paused looper, work posted
 * to the main thread does not run on its own, so the tests wait with Host.waitFor before reading
 * results.
 */
package com.calreren.jobs

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.widget.TextView
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

/**
 * Job 17: shaking the phone on a scene with a shake box (stubs/scenes/default/scenes/shake.json) runs its
 * action; the Wi-Fi hotspot that the startup globals describe (stubs/scenes/default/startup.json) is suggested.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class DeviceHooksTest {
    companion object {
        /**
         * Runs once, before the first test; each test then launches what it needs.
         */
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    @Test fun `a shake runs the scene's shake box action`() {
        // Finding the prompt text first means the shake scene is on screen before the sensor
        // reading is sent.
        Host.find(Host.launch("cher://open?sceneId=shake"), "Shake the phone")
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // A single reading of (0, 0, 30) with timestamp 1 goes to every listener registered on the
        // shadowed sensor manager, and the test relies on that one reading to count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 30f)).setTimestamp(1).build())
        // The action's dialog is posted rather than shown at once, so time must pass before it can
        // be read.
        Host.waitFor(1000)
        val dialog = ShadowDialog.getLatestDialog()
        // Calling toString on a null text gives "null", so a missing dialog fails as a mismatch
        // instead of a NullPointerException.
        assertEquals("You shook the phone", dialog?.findViewById<TextView>(android.R.id.message)?.text.toString())
    }

    @Test fun `the shake sensor is let go while the app is in the background and taken again on its return`() {
        val controller = Host.launchController()
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // Pause and then stop move the activity to the background in the order the system uses.
        controller.pause().stop()
        // No listener at all may stay registered while the activity is stopped.
        assertEquals(0, sensors.listeners.size)
        // Start and then resume bring it back, after which at least one listener must be
        // registered again.
        controller.start().resume()
        assertEquals(true, sensors.listeners.isNotEmpty())
    }

    @Test fun `the startup globals' hotspot is suggested with its plain values`() {
        Host.launch()
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        // single fails unless exactly one suggestion was added.
        val suggestion = wifi.networkSuggestions.single()
        assertEquals(listOf("HarborGuest", "pier4471"), listOf(suggestion.ssid, suggestion.passphrase))
        // The security type is read through the suggestion's Wi-Fi configuration and must be SAE.
        assertEquals(true, suggestion.wifiConfiguration.isSecurityType(WifiConfiguration.SECURITY_TYPE_SAE))
    }
}
