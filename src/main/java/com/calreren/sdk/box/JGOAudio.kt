/*
 * Reports whether audio is enabled, based on a repository variable named "audioEnabled". When the
 * app starts, that variable is fetched or created as an enabled boolean with the value true. Each
 * time the repository reports an update to it, the newly evaluated state is published on
 * enabledState.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.ValueConversions
import com.calreren.sdk.util.observe2
import com.calreren.sdk.util.observeEvent

class JGOAudio(
    lifecycleEvents: AppCycleObservable,
    val variableRepository: JGOVariableRepository
) {
    /**
     * Receives values only after a matching variable update, not when the object is constructed.
     */
    val enabledState = ObservableSubject<Boolean>()

    init {
        variableRepository.environmentVariableUpdates.observe2 {
            if (it.name == "audioEnabled") {
                enabledState.publish(isAudioEnabled())
            }
        }

        lifecycleEvents.observeEvent(object : AppCycleAdapter() {
            override fun onAppStarted() {
                variableRepository.getOrCreateVariable(
                    varName = "audioEnabled",
                    valueType = JGOVariableValueType.BooleanType,
                    value = true,
                    enabled = true
                )
            }
        })
    }

    fun isAudioEnabled(): Boolean {
        // The result is the truthiness of the variable's default evaluation, and a missing
        // variable passes null to that check.
        val variable = variableRepository.getVariable("audioEnabled")
        return ValueConversions.isTruthy(variable?.evaluateDefault())
    }
}
