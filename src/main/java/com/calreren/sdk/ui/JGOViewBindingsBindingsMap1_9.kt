/*
 * Registers one annulus box handler on eight attributes covering arc, radius, thickness, start
 * angle, cap rounding, color and change animation, linking it to a CollectionView.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Annulus box bindings: any annulus attribute change rebuilds the annulus parameters.
 */
internal object JGOViewBindingsBindingsMap1_9: Function1<JGOViewBindings.BindingScope<AnnulusBox, CollectionView>, Unit> {
    override fun invoke(scope: JGOViewBindings.BindingScope<AnnulusBox, CollectionView>) {
        // Because every key shares one handler, a change to any of them replaces the view's whole
        // data source.
        scope.bind(
            JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES,
            JGONodeAttributeKey.ANNULUSBOX_ARC,
            JGONodeAttributeKey.BOX_COLOR,
            JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING,
            JGONodeAttributeKey.ANNULUSBOX_RADIUS,
            JGONodeAttributeKey.ANNULUSBOX_START_ANGLE,
            JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING,
            JGONodeAttributeKey.ANNULUSBOX_THICKNESS,
            JGOViewBindingsBindingsMap1_9_1);
    }
}
