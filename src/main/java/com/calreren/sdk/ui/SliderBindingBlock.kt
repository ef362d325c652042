package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOSliderBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * This binder block ensures the following slider attributes are always up-to-date:
 *   - thumbcolor
 *   - track height and related colors
 *   - fraction
 */
internal object SliderBindingBlock : (JGOViewBindings.BindingScope<JGOSliderBox, SliderView>) -> Unit {
    override fun invoke(scope: JGOViewBindings.BindingScope<JGOSliderBox, SliderView>) {
        // Size, range, colour and orientation keys all rebuild the full style, so one change
        // re-applies every style property.
        scope.bind(
            attrKeys = arrayOf(
                JGONodeAttributeKey.SLIDERBOX_THUMB_RADIUS,
                JGONodeAttributeKey.SLIDERBOX_TRACK_HEIGHT,

                JGONodeAttributeKey.SLIDERBOX_MIN_VALUE,
                JGONodeAttributeKey.SLIDERBOX_MAX_VALUE,

                JGONodeAttributeKey.SLIDERBOX_THUMB_COLOR,
                JGONodeAttributeKey.SLIDERBOX_MIN_TRACK_COLOR,
                JGONodeAttributeKey.SLIDERBOX_MAX_TRACK_COLOR,

                JGONodeAttributeKey.BOX_ORIENTATION,
            ),
            block = SliderValueBinder

        )

        // Enabled state is bound alone, so toggling it never rebuilds the style.
        scope.bind(
            attrKeys = arrayOf(JGONodeAttributeKey.FORMFIELDBOX_ENABLED),
            block = SliderEnabledBinder
        )
        // The current value and the range re-run the progress binder; it reads min and max from the
        // box.
        scope.bind(
            attrKeys = arrayOf(
                JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE,
                JGONodeAttributeKey.SLIDERBOX_MIN_VALUE,
                JGONodeAttributeKey.SLIDERBOX_MAX_VALUE,
            ),
            block = SliderProgressBinder
        )
    }
}
