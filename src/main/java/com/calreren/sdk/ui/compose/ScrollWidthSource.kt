package com.calreren.sdk.ui.compose

/**
 * This is read inside snapshotFlow, so every change to scrollX is observed. The collector treats the
 * value as dp.
 */
internal class ScrollWidthSource(private val composeState: ResizableComposeState<*>) : () -> Float {
    override fun invoke(): Float = composeState.scrollX.value
}
