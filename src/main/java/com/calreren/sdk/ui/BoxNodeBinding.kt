package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal class BoxNodeBinding(
    val node: BoxBindTarget,
    val box: JGOBox,
) : JGOViewBindings.BindingScope<JGOBox, BoxBindTarget> {
    override fun bind(
        vararg keys: JGONodeAttributeKey,
        applier: BoxBindTarget.(JGOBox) -> Unit
    ) {
        // keys are ignored; the applier runs at once, a single time, against the bound box.
        node.applier(box)
    }
}
