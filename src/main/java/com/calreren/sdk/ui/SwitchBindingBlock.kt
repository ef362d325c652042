/*
 * Registers three switch bindings, and each one re-runs only its own binder: one for the four
 * colors, one for the enabled flag and one for the current value.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.SwitchBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal object SwitchBindingBlock : (JGOViewBindings.BindingScope<SwitchBox, CheckableView>) -> Unit {
    override fun invoke(scope: JGOViewBindings.BindingScope<SwitchBox, CheckableView>) {
        // All four colors feed a single binder because it rebuilds the whole style from them at
        // once.
        scope.bind(
            attrKeys = arrayOf(
                JGONodeAttributeKey.SWITCHBOX_ON_THUMB_COLOR,
                JGONodeAttributeKey.SWITCHBOX_OFF_THUMB_COLOR,
                JGONodeAttributeKey.SWITCHBOX_ON_TRACK_COLOR,
                JGONodeAttributeKey.SWITCHBOX_OFF_TRACK_COLOR,
            ),
            block = SwitchColorBinder
        )

        scope.bind(
            attrKeys = arrayOf(JGONodeAttributeKey.FORMFIELDBOX_ENABLED),
            block = SwitchEnabledBinder
        )

        scope.bind(
            attrKeys = arrayOf(JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE),
            block = SwitchCheckedBinder
        )
    }
}
