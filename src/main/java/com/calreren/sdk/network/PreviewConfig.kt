package com.calreren.sdk.network

/**
 * Whether the app runs in content-preview mode: the root scene launch is replaced by the preview
 * startup, and scenes are neither prefetched nor reloaded on expiry.
 */
class PreviewConfig(val enabled: Boolean = false)
