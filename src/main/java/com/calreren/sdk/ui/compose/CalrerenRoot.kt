/*
 * Chooses what the SDK's root area shows from the current RootViewModel. A RootSceneViewModel goes
 * to CalrerenTransitionContainer, which renders RootSceneContent for it using the model's own
 * transition. A Splash shows a single progress indicator.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.calreren.sdk.ui.RootSceneViewModel
import com.calreren.sdk.ui.RootViewModel
import com.calreren.sdk.ui.Splash

@OptIn(ExperimentalAnimationApi::class)
@Composable
internal fun CalrerenRoot(rootViewModel: RootViewModel?) = when (rootViewModel) {
    is RootSceneViewModel ->
        CalrerenTransitionContainer(
            targetState = rootViewModel,
            transition = rootViewModel.transition,
            modifier = Modifier.fillMaxSize()
        ) { RootSceneContent(it) }

    is Splash ->
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The weights split the leftover height 0.8 to 0.165, so the spinner sits about 83% of
            // the way down the free space (0.8 / 0.965).
            Spacer(modifier = Modifier.weight(0.8f))
            CircularProgressIndicator(
                modifier = Modifier,
                color = rootViewModel.progressBarColor.toColorLong()
            )
            Spacer(modifier = Modifier.weight(0.165f))
        }

    // Null and any other RootViewModel type draw nothing.
    null -> Unit

    else -> Unit
}
