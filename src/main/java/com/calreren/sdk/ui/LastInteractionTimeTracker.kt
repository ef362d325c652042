package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.monitor.JGOVariableValueType
import app.support.AppUtils

// Creates a local (magic) variable which keeps track of the last interaction time
class LastInteractionTimeTracker(
    variableRepository: JGOVariableRepository,
    timeSource: Clock,
) {
    companion object {
        const val VAR_NAME = "lastInteractionTime"
    }

    /**
     * Runs once per tracker, creating lastInteractionTime as a date variable set to the clock's
     * time at construction.
     */
    init {
        variableRepository.createInstanceVariable(
            name = VAR_NAME,
            valueType = JGOVariableValueType.DateType,
            value = AppUtils.toTimestamp(timeSource)
        )
    }
}
