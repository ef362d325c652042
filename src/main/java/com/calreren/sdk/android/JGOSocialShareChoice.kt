package com.calreren.sdk.android

/**
 * The rows of the share dialog, listed in this order; each row shows its label.
 */
enum class JGOSocialShareChoice(private val label: String) {
    FACEBOOK("Facebook"),
    EMAIL("Email"),
    TWITTER("Twitter"),
    SMS("SMS");

    override fun toString(): String = label
}
