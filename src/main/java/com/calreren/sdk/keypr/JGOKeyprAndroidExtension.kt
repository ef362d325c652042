package com.calreren.sdk.keypr

import com.keypr.mobilesdk.KeyprMobileSdk

/**
 * The Keypr extension the extension loader finds by name: the Keypr actions backed by the Keypr
 * mobile SDK.
 */
class JGOKeyprAndroidExtension : JGOKeyprExtension() {
    override val sdk = KeyprMobileSdkWithCoroutines.create(KeyprMobileSdk())
}
