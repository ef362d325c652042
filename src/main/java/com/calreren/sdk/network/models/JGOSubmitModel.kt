/*
 * Serializable submit response: a success flag that defaults to false, optional data, and a
 * session key read from the JSON field session_key.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JGOSubmitModel(
    val success: Boolean = false,
    val data: Data? = null,
    @SerialName("session_key")
    val sessionKey: String? = null
) {
    /**
     * The vars entries decode through JGOValueModel's custom serializer, so each value may be any
     * JSON type.
     */
    @Serializable
    data class Data(
        val errors: List<String>? = null,
        val invalidates: List<String>? = null,
        val vars: Map<String, JGOValueModel>? = null
    )
}
