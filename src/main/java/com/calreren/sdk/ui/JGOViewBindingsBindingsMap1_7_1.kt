/*
 * Wraps the whole gradient box in a new GradientParameters and sets that as the ModelView's model.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOGradientBox

internal object JGOViewBindingsBindingsMap1_7_1 : Function2<ModelView, JGOGradientBox, Unit> {
    override fun invoke(bind: ModelView, linkedBox: JGOGradientBox) {
        bind.setModel(GradientParameters(linkedBox))
    }
}
