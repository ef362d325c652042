package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.util.DispatcherProvider
import kotlin.math.max

/**
 * Size of a [JGOBox] along one axis: either a fixed value or [Auto] when the attribute is a
 * 100% percentage.
 */
sealed class JGODimension {
  data class Fixed(val value: Float) : JGODimension()

  object Auto : JGODimension()

  companion object {
    /**
     * Must run on the thread that checkThread accepts, and attr.node must be a JGOBox.
     */
    fun fromAttribute(attr: JGONodeAttribute<*, *>): JGODimension {
      (attr.node as JGOBox).params.scene.services.threads.checkThread()
      val type = attr.evaluator?.type
      val isPercentage = type is PositionValue.Percent
      // Only exactly 100% becomes Auto. Other percentages take the attribute's evaluated numeric
      // value.
      val isFullWidth = isPercentage && (type as PositionValue.Percent).value == 100f
      return when {
        isFullWidth -> Auto
        else -> {
          // Negative sizes clamp to zero, so -5 gives Fixed(0).
          Fixed(max(0f, (attr.value as Number).toFloat()))
        }
      }
    }
  }
}

/** Layout is read on the main thread only (isMainThread is true there). */
private fun DispatcherProvider.checkThread() = check(isMainThread()) { "JGODimension read off the main thread" }
