/*
 * Stacks the content, a scrim and the sheet in one full-size box. A single animated fraction,
 * following drawerState.isOpen, sets both the scrim's alpha and the sheet's horizontal offset, and
 * a drag offset is added on top while the user swipes. Scrim taps and long swipes both call
 * drawerState.close in a coroutine, and the fraction then slides the sheet out.
 */
package androidx.compose.material.fork

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.DrawerDefaults
import androidx.compose.material.DrawerState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The app's fork of Material's modal drawer: the same sheet over the content with a scrim, but the
 * sheet is [drawerWidth] dp wide (the tray's width); NaN keeps Material's width, the screen less
 * 56 dp. It slides in while [drawerState] is open; with [gesturesEnabled], a tap on the scrim or a
 * swipe of the sheet to the left closes it.
 */
@Composable
fun ModalDrawerWrapContent(
    drawerContent: @Composable ColumnScope.() -> Unit,
    drawerState: DrawerState,
    gesturesEnabled: Boolean,
    drawerWidth: Float,
    content: @Composable () -> Unit,
) {
    // The constraints scope supplies both maxWidth in dp and constraints.maxWidth in pixels, which
    // the next lines need.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val sheetWidth = if (drawerWidth.isNaN()) maxWidth - 56.dp else drawerWidth.dp
        // Converts dp to pixels by the sheet's share of the full width: with 400 dp mapped to 1000
        // px, a 300 dp sheet is 750 px.
        val sheetWidthPx = constraints.maxWidth * (sheetWidth / maxWidth)
        val scope = rememberCoroutineScope()
        // Runs from 0 when closed to 1 when open.
        val shown by animateFloatAsState(if (drawerState.isOpen) 1f else 0f, label = "drawer")
        // Swipe distance in pixels, kept between minus the sheet width and 0, so the sheet can
        // only be pulled left.
        var dragged by remember { mutableFloatStateOf(0f) }
        // DrawerState.close suspends, so it runs in the composition's scope.
        val close = { scope.launch { drawerState.close() } }
        Box { content() }
        // The scrim leaves the composition once fully hidden, so taps then reach the content.
        if (shown > 0f) {
            val scrim = DrawerDefaults.scrimColor
            Box(
                Modifier.fillMaxSize().background(scrim.copy(alpha = scrim.alpha * shown))
                    .pointerInput(gesturesEnabled) { detectTapGestures { if (gesturesEnabled) close() } },
            )
        }
        // Offset is (shown − 1) × width + dragged: with 750 px, shown 0.5 and dragged −100, the
        // sheet sits at −475 px. A drag that ends past half the width closes the drawer. Dragged
        // goes back to 0 in both cases, so the offset then follows shown alone.
        Surface(
            modifier = Modifier.width(sheetWidth).fillMaxHeight()
                .offset { IntOffset(((shown - 1f) * sheetWidthPx + dragged).roundToInt(), 0) }
                .draggable(
                    rememberDraggableState { delta -> dragged = (dragged + delta).coerceIn(-sheetWidthPx, 0f) },
                    Orientation.Horizontal,
                    enabled = gesturesEnabled,
                    onDragStopped = {
                        if (dragged < -sheetWidthPx / 2) close()
                        dragged = 0f
                    },
                ),
            elevation = DrawerDefaults.Elevation,
        ) {
            // Gives drawerContent a full-size ColumnScope.
            Column(Modifier.fillMaxSize(), content = drawerContent)
        }
    }
}
