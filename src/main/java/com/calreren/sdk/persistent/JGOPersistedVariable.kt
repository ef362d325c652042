/*
 * Serializable snapshot of one persisted variable: its spec, last value, and last requested and
 * updated times.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.network.models.JGOValueModel
import kotlinx.serialization.Serializable

@Serializable
data class JGOPersistedVariable(
    val spec: JGOPersistedVariableSpec,
    val lastValue: JGOValueModel,
    val lastRequestedTime: Long,
    val lastUpdatedTime: Long
)
