/*
 * Turns bind calls into entries of a caller-owned map from attribute key to the set of appliers
 * registered for that key.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal class KeyedApplierCollector<BoxT : JGOBox, ViewT : BoxBindTarget>(
    private val map: MutableMap<JGONodeAttributeKey, MutableSet<Applier<ViewT, BoxT>>>
) : JGOViewBindings.BindingScope<BoxT, ViewT> {

    /**
     * A set is used, so binding the same applier instance to one key twice stores it only once.
     */
    override fun bind(vararg keys: JGONodeAttributeKey, applier: Applier<ViewT, BoxT>) {
        keys.forEach { key ->
            // create the key's applier set on first use
            map.getOrPut(key) { mutableSetOf() }.add(applier)
        }
    }
}
