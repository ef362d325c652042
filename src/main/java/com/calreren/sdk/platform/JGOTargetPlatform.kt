package com.calreren.sdk.platform

/**
 * The platform the app runs on; [value] is the name scripts see in the `platform` variable.
 */
enum class JGOTargetPlatform(val value: String) {
    ANDROID("android"),
    IOS("ios"),
}
