/*
 * Registers one gradient box handler for all five gradient attributes: the angle, the start and
 * end colors, and the start and end opacities.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOGradientBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Gradient box bindings: any gradient attribute change rebuilds the gradient model.
 */
internal object JGOViewBindingsBindingsMap1_7 : Function1<JGOViewBindings.BindingScope<JGOGradientBox, ModelView>, Unit> {
    override fun invoke(scope: JGOViewBindings.BindingScope<JGOGradientBox, ModelView>) {
        // Since a single handler covers every key, changing any one of them passes the whole box
        // to be wrapped anew.
        scope.bind(
            JGONodeAttributeKey.GRADIENTBOX_ANGLE,
            JGONodeAttributeKey.GRADIENTBOX_START_COLOR,
            JGONodeAttributeKey.GRADIENTBOX_END_COLOR,
            JGONodeAttributeKey.GRADIENTBOX_START_OPACITY,
            JGONodeAttributeKey.GRADIENTBOX_END_OPACITY,
            JGOViewBindingsBindingsMap1_7_1
        )
    }
}
