/*
 * Detects shakes of the device from accelerometer readings and hands each shake to the current
 * scene. Sensors are registered when the app or its view starts and released when the view stops.
 * Registration flags and magnitude fields are shared between the lifecycle callbacks and the
 * sensor listener. On a qualifying shake, the action of the first visible shake box in the scene
 * tree is queued. If there is no such box, a Unit is published on the hub's events.
 */
package com.calreren.sdk.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOShakeBox
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.SceneEventHub
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.observeEvent
import kotlin.math.abs
import kotlin.math.sqrt

class JGOSensors(
    lifecycleEvents: AppCycleObservable,
    private val shakeMonitor: SceneEventHub,
    private val appContext: Context,
    propertyManager: JGOPropertyManager) {

    companion object {
        /**
         * Compared against the absolute smoothed delta, in the accelerometer's units (m/s²).
         */
        private const val SHAKE_THRESHOLD = 12f
        /**
         * Cooldown after a detected shake, so one physical shake yields at most one dispatch every
         * two seconds.
         */
        private const val MIN_TIME_BETWEEN_SHAKES_MS = 2000L
    }

    private var filteredDelta = 0f
    private var currentMagnitude = 0f
    private var previousMagnitude = 0f
    private var lastShakeTime = 0L
    private var accelerometerRegistered = false
    private var stepCounterRegistered = false

    private val sensorManager: SensorManager by lazy {
        appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    private val sensorListener = object : SensorEventListener {

        override fun onAccuracyChanged(@Suppress("UNUSED_PARAMETER") sensor: Sensor?, @Suppress("UNUSED_PARAMETER") accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent?) {
            // Events without an event or sensor object are dropped. Step counter events reach here
            // too, but nothing in the when handles them.
            val ev = event ?: return
            val eventSensor = ev.sensor ?: return
            when (eventSensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    val adapter = shakeMonitor
                    val x = ev.values[0]
                    val y = ev.values[1]
                    val z = ev.values[2]
                    previousMagnitude = currentMagnitude
                    currentMagnitude = sqrt(x * x + y * y + z * z)
                    // Change in total acceleration since the previous reading, regardless of
                    // direction.
                    val delta = currentMagnitude - previousMagnitude
                    // Smoothed change in acceleration magnitude
                    filteredDelta = filteredDelta * 0.9f + delta
                    // A single reading whose magnitude jumps by 12 trips this at once. A steady
                    // rise of 1.5 per reading approaches 15 under the 0.9 decay and passes 12 on
                    // the sixteenth reading.
                    if (abs(filteredDelta) >= SHAKE_THRESHOLD &&
                        System.currentTimeMillis() - lastShakeTime >= MIN_TIME_BETWEEN_SHAKES_MS) {

                        // The timestamp is taken before checking the interaction state, so the
                        // cooldown starts even when nothing is dispatched.
                        lastShakeTime = System.currentTimeMillis()
                        val scene = adapter.sceneRoot.currentScene
                        val shakeBox = scene?.box
                            ?.tree
                            ?.firstOrNull {
                                it.boxType == JGOBoxType.SHAKE &&
                                    it.isVisibleInTree()
                            }
                            as? JGOShakeBox
                        // When interaction is inactive, the shake is consumed without any effect.
                        if (adapter.interactionState.isActive()) {
                            if (shakeBox == null) {
                                adapter.events.publish(Unit)
                            } else {
                                val actionQueue = shakeBox.params
                                    .scene
                                    .context
                                    .actionQueue
                                val action = shakeBox.shakeAction
                                // A shake box without an action produces nothing, and no fallback
                                // event is published either.
                                if (action != null) {
                                    actionQueue.enqueueItem(action)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        lifecycleEvents.observeEvent(object : AppCycleAdapter() {
            override fun onAppStarted() {
                filteredDelta = 0f
                // Seeding both magnitudes with gravity makes a resting first reading give a delta
                // near zero rather than about 9.8, which would count toward a false shake.
                currentMagnitude = SensorManager.GRAVITY_EARTH
                previousMagnitude = SensorManager.GRAVITY_EARTH

                // The flags keep repeated start callbacks from registering the same listener
                // twice.
                if(!accelerometerRegistered) {
                    accelerometerRegistered = true
                    sensorManager.registerListener(
                        sensorListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL)
                }
                if(!stepCounterRegistered) {
                    stepCounterRegistered = true
                    sensorManager.registerListener(
                        sensorListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                        SensorManager.SENSOR_DELAY_FASTEST)
                }
            }

            // The sensors are let go while the app is in the background and taken again as it returns.
            override fun onViewStopped() {
                // One call removes the listener from every sensor, so both flags are cleared
                // together.
                sensorManager.unregisterListener(sensorListener)
                accelerometerRegistered = false
                stepCounterRegistered = false
            }

            // Resuming the view resets the filter and registers again exactly as a fresh app start
            // does.
            override fun onViewStarted() = onAppStarted()
        })
    }
}
