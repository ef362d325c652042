/*
 * Holds two composable content lambdas as static fields of nested singleton objects, each run with
 * a BoxScope receiver; the root one takes a RootSceneViewModel.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.IncludeSceneViewModel
import com.calreren.sdk.ui.RootSceneViewModel

@Suppress("ktlint:standard:property-naming")
object ComposableSingletons {
    @Suppress("ktlint:standard:property-naming")
    object CalrerenRootKt {
        @JvmField
        val rootContent: @Composable BoxScope.(RootSceneViewModel) -> Unit = RootSceneContent
    }

    @Suppress("ktlint:standard:property-naming")
    object JGOIncludeLayerKt {
        /**
         * This field's view model parameter is nullable, so callers may pass null.
         */
        @JvmField
        val includeLayerContent: @Composable BoxScope.(IncludeSceneViewModel?) -> Unit = IncludeLayerSceneContent
    }
}
