/*
 * Builds a value object from a JGOGradientBox that holds a start color, an end color and a
 * gradient angle. Each color is parsed from the box's expression and has the box's opacity
 * applied, and the angle is chosen from the box's direction text. All three values are computed
 * once in the constructor, so the object keeps what the box held at that moment. Equality and
 * hashing use only these three derived values.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOGradientBox
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.DefaultColors
import com.calreren.sdk.util.Color2 as JGOColor

class GradientParameters(box: JGOGradientBox) {
  val startColor: JGOColor = low_of_gradient_color(box)
  val endColor: JGOColor = high_of_gradient_color(box)
  /**
   * The direction is lowercased before matching, so "LtrDesc" matches "ltrdesc". A null or unknown
   * direction falls back to the same angle as "down".
   */
  val gradientAngle =
      when (
          box.direction.value?.lowercase() ?: ""
      ) {
        "down" -> JGOGradientBox.Angle.GRADIENT_ANGLE_DOWN
        "up" -> JGOGradientBox.Angle.GRADIENT_ANGLE_UP
        "ltrdesc" -> JGOGradientBox.Angle.GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT
        "ltrasc" -> JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMLEFT_TOPRIGHT
        "rtldesc" -> JGOGradientBox.Angle.GRADIENT_ANGLE_TOPRIGHT_BOTTOMLEFT
        "rtlasc" -> JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMRIGHT_TOP_LEFT
        "left", "start" -> JGOGradientBox.Angle.GRADIENT_ANGLE_LEFT
        "right", "end" -> JGOGradientBox.Angle.GRADIENT_ANGLE_RIGHT
        else -> JGOGradientBox.Angle.GRADIENT_ANGLE_DOWN
      }

  /**
   * If the end color cannot be parsed, black is used instead.
   */
  private fun high_of_gradient_color(box: JGOGradientBox): JGOColor {

    var c = JGOColor.parseOrNull(box.endColor.evaluate(JGOExpressionContext.EMPTY)) ?: DefaultColors.BLACK
    val alpha = (JGOColor.parseOrNull(box.endColor.evaluate(JGOExpressionContext.EMPTY)) ?: DefaultColors.BLACK).alpha
    // endOpacity must hold a Number, or the cast throws. It is scaled by the parsed color's own
    // alpha before the call. For example, 0.5 with alpha 255 gives 0.5, and 0.5 with alpha 128
    // gives about 0.251.
    c = c.withOpacity((box.endOpacity.value as Number).toDouble() * (alpha / 255.0))
    return c
  }

  private fun low_of_gradient_color(box: JGOGradientBox): JGOColor {
    // The start color falls back to transparent rather than black when parsing fails.
    var c = JGOColor.parseOrNull(box.startColor.evaluate(JGOExpressionContext.EMPTY)) ?: DefaultColors.TRANSPARENT
    val alpha = (JGOColor.parseOrNull(box.startColor.evaluate(JGOExpressionContext.EMPTY)) ?: DefaultColors.TRANSPARENT).alpha
    c = c.withOpacity((box.startOpacity.value as Number).toDouble() * (alpha / 255.0))
    return c
  }

  override fun toString(): String {
    return "GradientParameters(startColor=$startColor, endColor=$endColor, gradientAngle=$gradientAngle)"
  }

  /**
   * Combines the same three fields that equals compares, so equal instances get equal hashes.
   */
  override fun hashCode(): Int {
    var result = startColor.hashCode()
    result = 31 * result + endColor.hashCode()
    result = 31 * result + gradientAngle.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GradientParameters) return false

    if (startColor != other.startColor) return false
    if (endColor != other.endColor) return false
    if (gradientAngle != other.gradientAngle) return false

    return true
  }
}
