/*
 * Serializable variables response: a success flag that defaults to false, and optional data whose
 * values map holds JGOValueModel entries.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

@Serializable
data class JGOVariablesModel(
    val success: Boolean = false,
    val data: Data? = null
) {
    @Serializable
    data class Data(
        val errors: List<String>? = null,
        val invalidates: List<String>? = null,
        val values: Map<String, JGOValueModel>? = null
    )
}
