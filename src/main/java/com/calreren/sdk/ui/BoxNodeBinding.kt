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
        // Each key's attribute is evaluated first (its value is cached for the applier to read);
        // then the applier runs at once, a single time, against the bound box.
        keys.forEach { box.findAttribute(it)?.getValue() }
        node.applier(box)
    }
}
