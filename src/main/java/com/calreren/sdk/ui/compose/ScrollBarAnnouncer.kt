/*
 * Hides a shown scrollbar once the platform's default scroll delay has passed.
 */
package com.calreren.sdk.ui.compose

import android.view.ViewConfiguration
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Set [announcing] to false after [ViewConfiguration.getScrollDefaultDelay()] milliseconds
 */
internal suspend fun announceScrollBar(announcing: MutableState<Boolean>) {
    val delayMs = ViewConfiguration.getScrollDefaultDelay()
    delay(delayMs.toLong())
    // Runs only if the coroutine was not cancelled during the delay.
    announcing.value = false
}
