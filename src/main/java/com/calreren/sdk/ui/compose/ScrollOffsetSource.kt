package com.calreren.sdk.ui.compose

/**
 * This is read inside snapshotFlow, so every change to scrollY is observed. The collector treats
 * the value as dp.
 */
internal class ScrollOffsetSource(private val composeState: ResizableComposeState<*>) : () -> Float {
    override fun invoke(): Float = composeState.scrollY.value
}
