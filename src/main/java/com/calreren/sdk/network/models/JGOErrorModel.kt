/*
 * Serializable shape of an error response: a top-level success flag, plus optional nested data
 * with error text and its own flag.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class JGOErrorModel(
    val success: Boolean = false,
    val data: Data? = null
) {
    @Serializable
    data class Data(
        val error: String? = null,
        val success: Boolean = false
    )
}
