/*
 * Serializable description of a persisted variable: its name, source, value type name and an
 * optional scope.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.monitor.JGOVariableScope
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import kotlinx.serialization.Serializable

@Serializable
data class JGOPersistedVariableSpec(
    val name: String,
    val source: JGOVariableSource,
    val type: JGOVariableValueType.Name,
    val scope: JGOVariableScope?
)
