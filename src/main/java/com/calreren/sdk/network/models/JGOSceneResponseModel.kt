/*
 * Holds a scene response, with success defaulting to false and optional data decoded by
 * ResponseWrapperSerializer into a JsonPair.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable
import app.serialization.JsonPair
import app.serialization.ResponseWrapperSerializer

@Serializable
data class JGOSceneResponseModel(
    val success: Boolean = false,
    @Serializable(with = ResponseWrapperSerializer::class)
    val data: JsonPair<JGOSceneModel>? = null,
)
