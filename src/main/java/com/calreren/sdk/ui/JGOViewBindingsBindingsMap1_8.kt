/*
 * Registers one handler for the radial gradient box on seven attributes, linking it to a
 * CameraView2.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.RadialGradientBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Radial gradient box bindings: any gradient attribute change rebuilds the gradient parameters.
 */
internal object JGOViewBindingsBindingsMap1_8 : Function1<JGOViewBindings.BindingScope<RadialGradientBox, CameraView2>, Unit> {
    override fun invoke(scope: JGOViewBindings.BindingScope<RadialGradientBox, CameraView2>) {
        // Unlike the linear gradient there is no angle key; the start position and radius take its
        // place, and a change to any of the seven rebuilds the whole set of radial parameters.
        scope.bind(
            JGONodeAttributeKey.GRADIENTBOX_START_COLOR,
            JGONodeAttributeKey.GRADIENTBOX_END_COLOR,
            JGONodeAttributeKey.GRADIENTBOX_START_OPACITY,
            JGONodeAttributeKey.GRADIENTBOX_END_OPACITY,
            JGONodeAttributeKey.GRADIENTBOX_START_X,
            JGONodeAttributeKey.GRADIENTBOX_START_Y,
            JGONodeAttributeKey.GRADIENTBOX_RADIUS,
            JGOViewBindingsBindingsMap1_8_1
        )
    }
}
