/*
 * Describes how a box is placed. RelativeLayout derives sizes, gravities, margin and padding from
 * a JGOBox when it is constructed, while AbsoluteLayout holds explicit coordinates and size. Every
 * variant exposes padding.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.ui.Edges as JGOEdges

sealed class Layout {
  abstract val padding: JGOEdges

  companion object {}

  class RelativeLayout(box: JGOBox) : Layout() {
    val width: JGODimension
    val height: JGODimension
    val horizontal: JGOLayoutGravity
    val vertical: JGOLayoutGravity
    val margin: JGOEdges
    override val padding: JGOEdges

    /**
     * JGODimension.fromAttribute checks that it runs on the main thread, so building a
     * RelativeLayout on any other thread throws IllegalStateException. A 100% percentage becomes
     * Auto, and any other value becomes Fixed, clamped to at least 0.
     */
    init {
      val l = box.sizeAttributes
      width = JGODimension.fromAttribute(l.width)
      height = JGODimension.fromAttribute(l.height)
      horizontal = JGOLayoutGravity.fromParams(l.left.evaluator?.type)
      vertical = JGOLayoutGravity.fromParams(l.top.evaluator?.type)
      // The left and top offsets from the size attributes are added onto the spacing margins,
      // while right and bottom use the spacing alone. For example, marginLeft 8 plus a left offset
      // read as 4 gives margin.left 12.
      margin =
          with(box.spacingAttributes) {
            JGOEdges(
                left = marginLeft.value.toFloat() + JGOEdges.floatOrZero(l.left),
                top = marginTop.value.toFloat() + JGOEdges.floatOrZero(l.top),
                right = marginRight.value.toFloat(),
                bottom = marginBottom.value.toFloat())
          }
      padding = JGOEdges.fromBox(box)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is RelativeLayout) return false

      if (width != other.width) return false
      if (height != other.height) return false
      if (horizontal != other.horizontal) return false
      if (vertical != other.vertical) return false
      if (margin != other.margin) return false
      if (padding != other.padding) return false

      return true
    }

    override fun hashCode(): Int {
      var result = width.hashCode()
      result = 31 * result + height.hashCode()
      result = 31 * result + horizontal.hashCode()
      result = 31 * result + vertical.hashCode()
      result = 31 * result + margin.hashCode()
      result = 31 * result + padding.hashCode()
      return result
    }

    override fun toString(): String =
        "RelativeLayout(width=$width, height=$height, horizontal=$horizontal, vertical=$vertical, margin=$margin, padding=$padding)"
  }

  /**
   * Being a data class, AbsoluteLayout gets equality and hashing over all five properties, padding
   * included.
   */
  data class AbsoluteLayout(
      val x: Float,
      val y: Float,
      val width: Float,
      val height: Float,
      override val padding: JGOEdges
  ) : Layout() {
    companion object {}
  }
}
