/*
 * Event delivered to SDK observers: a type name and an optional string payload.
 */
package com.calreren.sdk

public data class JGOSDKEvent(
    public val type: String,
    public val data: String? = null
)
