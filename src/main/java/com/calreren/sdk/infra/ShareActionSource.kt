package com.calreren.sdk.infra

import com.calreren.sdk.ui.ShareData

/**
 * The share half of [ActionProvider]: an extension's share action, a suspending function taking
 * ShareData, or null when the extension offers none. Kept in Kotlin because Java cannot declare a
 * suspend function type.
 */
interface ShareActionSource {
    val shareAction: (suspend (ShareData) -> Unit)?
}
