package com.calreren.sdk.location.fences

/**
 * Platform-specific exception thrown when geofence limit is exceeded
 */
internal class JGOGeofenceLimitExceededException(
    message: String? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause)
