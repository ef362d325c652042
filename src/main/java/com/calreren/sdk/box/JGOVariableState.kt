/*
 * A variable's last value and update time, serialized as the box instance state "variable".
 */
package com.calreren.sdk.box

import com.calreren.sdk.network.models.JGOValueModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("variable")
data class JGOVariableState internal constructor(
    val value: JGOValueModel,
    val lastUpdated: Long
) : JGOBoxInstanceState()
