/*
 * Serializable data holding three strings: service, table and seat.
 */
package com.calreren.sdk.integration.igt

import kotlinx.serialization.Serializable

@Serializable
data class IGTNDEFModel(
    val service: String,
    val table: String,
    val seat: String
)
