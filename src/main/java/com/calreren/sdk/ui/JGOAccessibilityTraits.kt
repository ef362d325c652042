/*
 * Pairs an optional accessibility label with one of three element roles.
 */
package com.calreren.sdk.ui

data class JGOAccessibilityTraits(
    val label: String?, val role: Role
) {
    enum class Role {
        GENERIC,
        LINK,
        BUTTON
    }
}
