package com.calreren.sdk.infra

/**
 * The permissions the SDK asks the user for; JGOAppPermissions keeps an access level for each.
 */
enum class JGOAppPermission {
    BLUETOOTH,
    CAMERA,
    LOCATION,
    NOTIFICATIONS,
}
