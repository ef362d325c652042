package com.calreren.sdk.location.fences

/**
 * Platform-specific exception thrown when geofencing is disabled.
 */
internal class JGOGeofencingDisabledException(
    message: String? = null,
    cause: Throwable? = null
): RuntimeException(message, cause)
