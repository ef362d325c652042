/*
 * Decoded report response; success is false when the field is absent from the input.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

@Serializable
data class JGOReportResponseModel(val success: Boolean = false)
