/*
 * Immutable value pairing an integer id with a name, compared by both fields.
 */
package com.calreren.sdk.network

data class Resource(val id: Int, val name: String)
