package com.calreren.sdk.android.ui

/**
 * Callbacks run each time the main activity is created (JGOMainActivity.onCreate).
 */
class ActivityCreateCallbacks {
    private val callbacks = mutableListOf<(JGOMainActivity) -> Unit>()

    fun add(callback: (JGOMainActivity) -> Unit) {
        callbacks += callback
    }

    fun onCreate(activity: JGOMainActivity) {
        callbacks.toList().forEach { it(activity) }
    }
}
