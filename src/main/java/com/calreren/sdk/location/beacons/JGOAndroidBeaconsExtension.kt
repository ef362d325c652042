package com.calreren.sdk.location.beacons

/**
 * The beacons extension the extension loader finds by name. Like its base it answers no action
 * and no share; no beacon SDK is in the tree.
 */
internal class JGOAndroidBeaconsExtension : JGOBeaconsExtension()
