/*
 * A serializable user record in which only the id is required; the other contact fields may be
 * null.
 */
package com.calreren.sdk.integration.virdee

import kotlinx.serialization.Serializable

@Serializable
@PublishedApi
internal data class JGOVirdeeUserAdapter(
    val id: String,
    val name: String?,
    val email: String?,
    val phoneNumber: String?
)
