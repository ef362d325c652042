/*
 * Draws an image box for a page, reading the source, visibility, repeat mode, gravity and position
 * from the container's remembered image view state. With repeat NONE the image goes to Coil's
 * AsyncImage, with a content scale picked from the gravity. Any other repeat mode loads the
 * drawable through the composition's Coil loader, turns it into a bitmap sized by gravity and
 * density, and paints it with a BitmapShader that tiles only along the repeating axes. In both
 * paths a keyed effect fetches the natural size of URL sources and passes it to the container's
 * setCellSize. computeImageScale converts scale-suffixed sources to device pixels for the NATURAL
 * branch and for the tiling branch's non-CONTAIN gravities.
 */
package com.calreren.sdk.android.ui.compose

import android.graphics.BitmapShader
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toAndroidTileMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.FixedScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.drawable.toBitmap
import coil.compose.AsyncImage
import coil.compose.LocalImageLoader
import coil.request.ImageRequest
import com.calreren.sdk.box.BoxContent
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.JGOImageGravity
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.ui.PageContainer
import com.calreren.sdk.ui.compose.commonModifier
import com.calreren.sdk.ui.compose.rememberImageViewState
import com.calreren.sdk.ui.compose.toAlignment
import kotlin.math.roundToInt

/**
 * Only URL sources start the effect; other sources return before composing it. The effect asks the
 * SDK context's image loader for the size of the path and hands width and height to the callback.
 * Any throwable ends the attempt silently, so the callback simply never fires for that path.
 */
@Composable
fun DetermineNaturalImageSize(
    src: BoxContent?,
    onNaturalSizeDetermined: (Int, Int) -> Unit
) {
    if (src !is BoxContent.UrlContent) return
    // Keyed on the path, so recomposing with the same path does not reload, while a new path
    // cancels the running lookup and starts another.
    LaunchedEffect(src.path) {
        try {
            val ctx = SdkDelegate.getSdkContext()
            val size = ctx.imageLoader.loadImageSize(src.path, true)
            onNaturalSizeDetermined(size.width, size.height)
        } catch (e: Throwable) {
            // Failures to determine the natural size are ignored.
        }
    }
}

@Composable
internal fun JGOImageLayer(viewModel: PageContainer) {
    // While the state is not visible nothing is composed, and that includes the natural-size
    // lookup.
    val state = viewModel.rememberImageViewState()

    if (state.isVisible) {
        val imageRepeat = state.imageRepeat.value
        // Every repeat value other than NONE takes the shader branch, even when neither axis
        // repeats.
        val useCoilImage = imageRepeat == JGOImageBox.ImageRepeat.NONE
        val src by state.backgroundState

        if (useCoilImage) {
            Box(
                modifier = state.commonModifier(false),
            ) {
                // The value is copied into a local because a delegated property cannot be smart
                // cast to UrlContent.
                val currentSrc = src
                if (currentSrc is BoxContent.UrlContent) {
                    AsyncImage(
                        model = currentSrc.path,
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        alignment = state.imagePosition.value.toAlignment(),
                        contentScale = when (state.imageGravity.value) {
                            // NATURAL uses a fixed density-to-suffix ratio: if the suffix
                            // pattern's first group captures 2 on a density 3.0 device, the image
                            // is drawn at 1.5 times its decoded size.
                            JGOImageGravity.NATURAL -> FixedScale(
                                computeImageScale(LocalDensity.current, currentSrc.path).toFloat()
                            )
                            JGOImageGravity.COVER -> ContentScale.Crop
                            JGOImageGravity.CONTAIN -> ContentScale.Fit
                            JGOImageGravity.STRETCH -> ContentScale.FillBounds
                        },
                    )
                }
            }
        } else {
            BoxWithConstraints(
                modifier = state.commonModifier(false),
            ) {
                val loader = LocalImageLoader.current
                val context = LocalContext.current
                val density = LocalDensity.current

                // The bitmap is null until loading finishes, and it stays null when the loader
                // returns no drawable. The producer restarts when the path or either constraint
                // changes.
                val imageBitmap = when (val currentSrc = state.backgroundState.value) {
                    is BoxContent.UrlContent -> produceState<ImageBitmap?>(
                        initialValue = null,
                        key1 = currentSrc.path,
                        key2 = maxWidth,
                        key3 = maxHeight
                    ) {
                        val request = ImageRequest.Builder(context)
                            .data(currentSrc.path)
                            .build()
                        val result = loader.execute(request)
                        // Gravity is read inside the producer and is not a key, so a change of
                        // gravity alone does not rebuild the bitmap.
                        value = result.drawable?.let { drawable ->
                            val b = if (state.imageGravity.value == JGOImageGravity.CONTAIN) {
                                var original = IntSize(
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight
                                )
                                val bounds = IntSize(
                                    density.run { maxWidth.roundToPx() },
                                    density.run { maxHeight.roundToPx() },
                                )
                                // Shrink the image so that it fits inside the available bounds.
                                if (original.width != 0 && original.height != 0 &&
                                    bounds.width != 0 && bounds.height != 0 && original != bounds
                                ) {
                                    // The larger ratio decides the shared factor. An 800x400 image
                                    // in 400x400 bounds gives ratios 2.0 and 1.0, so it becomes
                                    // 400x200. A 200x100 image gives 0.5, so it grows to 400x200.
                                    // Either way one side meets the bounds and the aspect ratio is
                                    // kept.
                                    val max = maxOf(
                                        original.width * 1.0f / bounds.width,
                                        original.height * 1.0f / bounds.height
                                    )
                                    original = IntSize(
                                        (original.width / max).toInt(),
                                        (original.height / max).toInt()
                                    )
                                }
                                drawable.toBitmap(original.width, original.height)
                            } else {
                                // Every gravity except CONTAIN, COVER and STRETCH included, is
                                // scaled here only by the density-to-suffix ratio and ignores the
                                // box bounds.
                                val xscale = computeImageScale(density, currentSrc.path)
                                drawable.toBitmap(
                                    (drawable.intrinsicWidth * xscale).roundToInt(),
                                    (drawable.intrinsicHeight * xscale).roundToInt()
                                )
                            }
                            b.asImageBitmap()
                        }
                    }
                    else -> null
                }

                // A repeating axis fills the box, and a non-repeating axis is exactly the bitmap's
                // size in dp. The canvas is placed according to the image position.
                imageBitmap?.value?.let { bitmap ->
                    Canvas(
                        modifier = Modifier
                            .align(state.imagePosition.value.toAlignment())
                            .let { m ->
                                if (imageRepeat.repeatX) m.fillMaxWidth()
                                else m.width(density.run { bitmap.width.toDp() })
                            }
                            .let { m ->
                                if (imageRepeat.repeatY) m.fillMaxHeight()
                                else m.height(density.run { bitmap.height.toDp() })
                            }
                    ) {
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
                            .apply { isAntiAlias = true }
                        // Decal leaves the area past the bitmap's edge transparent on that axis
                        // instead of stretching the edge pixels.
                        val repeatX = if (imageRepeat.repeatX) TileMode.Repeated else TileMode.Decal
                        val repeatY = if (imageRepeat.repeatY) TileMode.Repeated else TileMode.Decal
                        paint.shader = BitmapShader(
                            bitmap.asAndroidBitmap(),
                            repeatX.toAndroidTileMode(),
                            repeatY.toAndroidTileMode()
                        )
                        // drawPaint covers the whole canvas with the shader, and tiling starts at
                        // the canvas's top-left corner.
                        drawIntoCanvas { canvas ->
                            canvas.nativeCanvas.drawPaint(paint)
                        }
                        // The shader reference is cleared after the draw; a fresh Paint is built
                        // on every draw pass in any case.
                        paint.reset()
                    }
                }
            }

        }
        // This runs after both branches, but a size is reported only for URL sources.
        DetermineNaturalImageSize(src, viewModel::setCellSize)
    }
}

// Device density relative to the scale suffix matched in the image source; SVG images are not scaled.
fun computeImageScale(density: Density, src: String): Double {
    // SVG files and SVG data URIs return 1.0 whatever the device density is.
    if (src.endsWith(".svg", ignoreCase = true) || src.startsWith("data:image/svg+xml")) return 1.0

    val deviceScale = density.density

    // matchEntire needs the whole source string to match. With no match, no first group or a
    // non-numeric group, the image scale falls back to 1.0, so the result is just the device
    // density.
    val imageScale = JGOImageBox.retinaSuffixPattern.matchEntire(src)
        ?.groupValues?.getOrNull(1)?.toDoubleOrNull() ?: 1.0

    return (deviceScale / imageScale)
}
