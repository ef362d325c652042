/*
 * Draws a full-screen modal loading layer only when given an OverlayState.Overlay; any other state
 * draws nothing. A dimmed backdrop that absorbs clicks fills the parent and centers a rounded
 * card. The card holds a spinner and, when the message is not blank, that message, with colors
 * taken from the current MaterialTheme.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.calreren.sdk.ui.OverlayStateHolder.OverlayState

@Composable
fun CalrerenLoadingOverlay(loadingIndicator: OverlayState) {
    if (loadingIndicator is OverlayState.Overlay) {
        // Alpha 85 on the 0–255 integer scale gives black at roughly one-third opacity, so the
        // content underneath stays faintly visible.
        Box(
            modifier = Modifier
                .fillMaxSize()
                // Swallows clicks so the content underneath stays inert while loading
                .clickable { }
                .background(color = Color(red = 0, green = 0, blue = 0, alpha = 85))
        ) {
            // The shadow and the background use this one shape, so the shadow outline follows the
            // card's rounded corners.
            val shape = RoundedCornerShape(8.dp)
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .shadow(
                        elevation = 4.dp,
                        shape = shape
                    )
                    .background(color = MaterialTheme.colors.surface, shape = shape)
                    .padding(all = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier,
                    color = MaterialTheme.colors.primary
                )
                // A null, empty or whitespace-only message skips both the spacer and the text, so
                // the card shrinks to just the spinner with no stray gap below it.
                if (!loadingIndicator.message.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        modifier = Modifier,
                        text = loadingIndicator.message,
                        color = MaterialTheme.colors.onSurface
                    )
                }
            }
        }
    }
}
