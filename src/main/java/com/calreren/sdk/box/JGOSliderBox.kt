/*
 * Implements a slider form field whose look and range come from attribute bindings created once in
 * init from the JGOSliderBoxModel spec, each with a fallback for when the spec omits it. Movement
 * from the slider view arrives through setProgressValue as a fraction, which is mapped onto the
 * minValue to maxValue range and passed to editValue. transformValue normalizes any edited string
 * into that same range. findAttribute exposes the slider bindings by key, and the box measures
 * itself as a square whose side is the thumb diameter.
 */
package com.calreren.sdk.box

import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOSliderBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.SliderContainer
import com.calreren.sdk.ui.SliderView
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.ValueConversions.toFloatOrNull as parseFloatOrNull
import com.calreren.sdk.util.ValueConversions.toIntIfWhole

class JGOSliderBox(container: JGOBox.Parameters<JGOSliderBoxModel>) : EditableFormFieldBox(container), SliderContainer {
    /**
     * Resolved styling snapshot whose own minValue and maxValue are fixed at 0 and 1, so it
     * describes a normalized track rather than the box's configured range.
     */
    class Style(
        val thumbRadius: Float,
        val trackHeight: Float,
        val thumbColor: Color2,
        val minTrackColor: Color2,
        val maxTrackColor: Color2,
        val steps: Int,
        val orientation: Orientation,
    ) {
        val minValue = 0f
        val maxValue = 1f

        override fun hashCode(): Int {
            var result = thumbRadius.hashCode()
            result = 31 * result + trackHeight.hashCode()
            result = 31 * result + thumbColor.hashCode()
            result = 31 * result + minTrackColor.hashCode()
            result = 31 * result + maxTrackColor.hashCode()
            result = 31 * result + minValue.hashCode()
            result = 31 * result + maxValue.hashCode()
            result = 31 * result + steps
            result = 31 * result + orientation.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Style) return false
            if (thumbRadius.compareTo(other.thumbRadius) != 0) return false
            if (trackHeight.compareTo(other.trackHeight) != 0) return false
            if (thumbColor != other.thumbColor) return false
            if (minTrackColor != other.minTrackColor) return false
            if (maxTrackColor != other.maxTrackColor) return false
            if (minValue.compareTo(other.minValue) != 0) return false
            if (maxValue.compareTo(other.maxValue) != 0) return false
            if (steps != other.steps) return false
            if (orientation != other.orientation) return false
            return true
        }

        override fun toString(): String {
            return "Style(thumbRadius=$thumbRadius, trackHeight=$trackHeight, thumbColor=$thumbColor, minTrackColor=$minTrackColor, maxTrackColor=$maxTrackColor, minValue=$minValue, maxValue=$maxValue, steps=$steps, orientation=$orientation)"
        }
    }

    enum class Orientation {
        VERTICAL,
        HORIZONTAL,
    }

    /**
     * Uses the SliderContainer implementation of bindView explicitly.
     */
    override fun bindView(view: SliderView) = super<SliderContainer>.bindView(view)

    override fun setProgressValue(value: Float) {
        val minValue = minValue.value
        val maxValue = maxValue.value

        // Linear interpolation from the progress fraction: with minValue 10 and maxValue 20, a
        // progress of 0.25 gives 12.5, and 0.5 gives 15f, which is written as "15" rather than
        // "15.0".
        val float = minValue + (value * (maxValue - minValue))
        val ans = float.toIntIfWhole().toString()

        editValue(ans)
    }

    val thumbRadius: JGONodeAttribute<Float, JGOBox>
    val thumbColor: JGONodeAttribute<String?, JGOBox>
    val trackHeight: JGONodeAttribute<Float, JGOBox>
    val minTrackColor: JGONodeAttribute<String?, JGOBox>
    val maxTrackColor: JGONodeAttribute<String?, JGOBox>
    val minValue: JGONodeAttribute<Float, JGOBox>
    val maxValue: JGONodeAttribute<Float, JGOBox>
    val steps: JGONodeAttribute<Int, JGOBox>
    val orientation: JGONodeAttribute<String?, JGOBox>

    init {
        val style = container.spec
        // An absent thumb radius or the value "auto" falls back to 10, half of 20, so the default
        // measured size is 20.
        val defaultRadiusValue = style.thumbRadius?.takeIf { it.value != "auto" }
            ?: JGOValueModel(20f / 2)
        thumbRadius = bindDefaultAttribute(
            this,
            defaultRadiusValue,
            JGONodeAttributeKey.SLIDERBOX_THUMB_RADIUS,
            JGONodeAttributeValueType.UFLOAT_TYPE,
        )
        // Applies the same "auto" rule as the thumb radius, with a default track height of 4.
        val defaultTrackHeightValue = style.trackHeight?.takeIf { it.value != "auto" }
            ?: JGOValueModel(4f)
        trackHeight = bindAttribute(
            defaultTrackHeightValue,
            JGONodeAttributeKey.SLIDERBOX_TRACK_HEIGHT,
            JGONodeAttributeValueType.UFLOAT_TYPE,
            JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue(),
        )
        // The color attributes are bound as plain strings with null as the fallback, not as parsed
        // colors.
        thumbColor = bindAttribute(
            style.thumbColor,
            JGONodeAttributeKey.SLIDERBOX_THUMB_COLOR,
            JGONodeAttributeValueType.StringType,
            null,
        )
        minTrackColor = bindAttribute(
            style.minimumTrackColor,
            JGONodeAttributeKey.SLIDERBOX_MIN_TRACK_COLOR,
            JGONodeAttributeValueType.StringType,
            null,
        )
        maxTrackColor = bindAttribute(
            style.maximumTrackColor,
            JGONodeAttributeKey.SLIDERBOX_MAX_TRACK_COLOR,
            JGONodeAttributeValueType.StringType,
            null,
        )
        // minValue goes through bindDefaultAttribute like thumbRadius, while maxValue below passes
        // the FINITE_FLOAT_TYPE default explicitly.
        minValue = bindDefaultAttribute(
            this,
            style.minimumValue,
            JGONodeAttributeKey.SLIDERBOX_MIN_VALUE,
            JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        )
        maxValue = bindAttribute(
            style.maximumValue,
            JGONodeAttributeKey.SLIDERBOX_MAX_VALUE,
            JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
            JGONodeAttributeValueType.FINITE_FLOAT_TYPE.defaultValue(),
        )
        steps = bindAttribute(
            style.steps,
            JGONodeAttributeKey.SLIDERBOX_STEPS,
            JGONodeAttributeValueType.UIntType,
            JGONodeAttributeValueType.UIntType.defaultValue(),
        )
        // Orientation is read through the generic BOX_ORIENTATION key and kept as a string; it is
        // not converted to the Orientation enum here.
        orientation = bindAttribute(
            style.orientation,
            JGONodeAttributeKey.BOX_ORIENTATION,
            JGONodeAttributeValueType.StringType,
            null,
        )
    }

    /**
     * Clamps edited text into the slider range: with minValue 0 and maxValue 100, "150" becomes
     * "100", "42.0" becomes "42", and unparseable or null text becomes "0". coerceIn throws
     * IllegalArgumentException when minValue exceeds maxValue, so the two bounds must stay
     * ordered.
     */
    override fun transformValue(str: String?): String {
        // If it's an invalid value, default to minimum option
        val float = parseFloatOrNull(str) ?: minValue.value

        // Keep the value inside the allowed range
        val valueInRange = float.coerceIn(minValue.value, maxValue.value)

        // Prefer whole numbers as ints when the value has no fraction
        return valueInRange.toIntIfWhole().toString()
    }

    /**
     * Answers the nine slider-related keys, including the shared BOX_ORIENTATION key, with this
     * box's bindings and passes every other key to the parent.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            JGONodeAttributeKey.SLIDERBOX_THUMB_RADIUS -> thumbRadius
            JGONodeAttributeKey.SLIDERBOX_THUMB_COLOR -> thumbColor
            JGONodeAttributeKey.SLIDERBOX_TRACK_HEIGHT -> trackHeight
            JGONodeAttributeKey.SLIDERBOX_MIN_TRACK_COLOR -> minTrackColor
            JGONodeAttributeKey.SLIDERBOX_MAX_TRACK_COLOR -> maxTrackColor
            JGONodeAttributeKey.SLIDERBOX_MIN_VALUE -> minValue
            JGONodeAttributeKey.SLIDERBOX_MAX_VALUE -> maxValue
            JGONodeAttributeKey.SLIDERBOX_STEPS -> steps
            JGONodeAttributeKey.BOX_ORIENTATION -> orientation
            else -> super.findAttribute(attrKey)
        }
    }

    /**
     * Height is the thumb diameter evaluated in the given context, so a radius of 10 gives 20;
     * track height plays no part in the measurement.
     */
    override fun provideContentHeight(size: JGOInsetAttribute, context: JGOExpressionContext): Float =
        thumbRadius.evaluate(context) * 2f

    /**
     * Width uses the same thumb diameter, so the content size is square whatever the orientation.
     */
    override fun provideContentWidth(forSize: JGOInsetAttribute, context: JGOExpressionContext): Float =
        thumbRadius.evaluate(context) * 2f
}
