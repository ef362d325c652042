package com.calreren.sdk.ui.compose

/**
 * This is read inside snapshotFlow, so every change to width is observed. The collector treats the
 * value as dp.
 */
internal class ScrollWidthSource(private val composeState: ResizableComposeState<*>) : () -> Float {
    override fun invoke(): Float = composeState.width.value
}
