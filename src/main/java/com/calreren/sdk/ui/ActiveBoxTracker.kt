/*
 * Tracks a set of boxes; removing one that leaves the set empty sets hasBoxes to false.
 */
package com.calreren.sdk.ui

import kotlinx.coroutines.flow.MutableStateFlow

class ActiveBoxTracker {
    val hasBoxes = MutableStateFlow(false)

    val boxes = mutableSetOf<Any>()
    fun removeBox(box: Any) {
        boxes.remove(box)
        if (boxes.isEmpty()) {
            hasBoxes.value = false
        }
    }
}
