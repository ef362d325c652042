/*
 * Serializable box instance state holding an integer position and float offset.
 */
package com.calreren.sdk.box

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name "replicator" instead of the class name.
 */
@Serializable
@SerialName("replicator")
data class JGORecyclingReplicatorBoxState(
    val position: Int,
    val offset: Float,
) : JGOBoxInstanceState()
