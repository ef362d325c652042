/*
 * Immutable value pairing a name with a URL, compared by both fields.
 */
package com.calreren.sdk.network

data class JGOStartupCacheItem(val name: String, val url: String)
