/*
 * Ties the loading box's foreground color attribute to the binder that repaints the loading view's
 * background.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.LoadingBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal object LoadingBindingBlock : (JGOViewBindings.BindingScope<LoadingBox, BackgroundView2>) -> Unit {
    override fun invoke(scope: JGOViewBindings.BindingScope<LoadingBox, BackgroundView2>) {
        scope.bind(
            attrKeys = arrayOf(JGONodeAttributeKey.BOX_FG_COLOR),
            block = LoadingColorBinder
        )
    }
}
