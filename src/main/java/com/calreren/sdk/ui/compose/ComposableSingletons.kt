package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.c_2
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.IncludeSceneViewModel
import com.calreren.sdk.ui.RootSceneViewModel

@Suppress("ktlint:standard:property-naming")
object ComposableSingletons {
    @Suppress("ktlint:standard:property-naming")
    object CalrerenRootKt {
        @JvmField
        val rootContent: @Composable c_2.(RootSceneViewModel) -> Unit = RootSceneContent
    }

    @Suppress("ktlint:standard:property-naming")
    object JGOIncludeLayerKt {
        @JvmField
        val includeLayerContent: @Composable c_2.(IncludeSceneViewModel?) -> Unit = IncludeLayerSceneContent
    }
}
