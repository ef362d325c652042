/*
 * Shows a PDF document, given either as a data URI or as an address to download, as a scrolling
 * list or a pager of page bitmaps. The document is written to a temporary file on the IO
 * dispatcher, then opened with a PdfRenderer that all page composables share. One Mutex orders
 * page rendering against closing the renderer, since a PdfRenderer allows only one open page at a
 * time. checkedState chooses a continuous lazy list or a zoomable one-page-per-screen pager, and
 * enabledState chooses vertical or horizontal.
 */
package com.calreren.sdk.android.ui.compose

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.VerticalPager
import com.google.accompanist.pager.rememberPagerState
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.ui.TextInputContainer
import com.calreren.sdk.ui.compose.commonModifier
import com.calreren.sdk.ui.compose.horizontalScrollBar as horizontalPagerScrollBar
import com.calreren.sdk.ui.compose.horizontalScrollBar
import com.calreren.sdk.ui.compose.rememberPDFViewState
import com.calreren.sdk.ui.compose.toColor
import com.calreren.sdk.ui.compose.verticalScrollBar as verticalPagerScrollBar
import com.calreren.sdk.ui.compose.verticalScrollBar
import com.calreren.sdk.util.DataUri
import io.ktor.utils.io.jvm.javaio.copyTo
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * In dp. Lazy lists use it as content padding and each page is also padded by it, so list edges
 * get 16dp and neighbouring pages are 16dp apart. Pagers get only the per-page 8dp.
 */
internal val pagePadding = 8f

/**
 * Nothing is composed while state.isVisible is false, and leaving that state disposes the producer
 * below, which closes the renderer.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
internal fun JGOPDFLayer(viewModel: TextInputContainer) {
    val state = rememberPDFViewState(viewModel)
    val logger = LocalLogger.current
    // It is remembered so the same lock survives recomposition and is shared by every PDFPage and
    // by the close in awaitDispose.
    val rendererMutex = remember { Mutex() }
    if (state.isVisible) {
        val renderer by
            produceState<PdfRenderer?>(key1 = state.text.value, initialValue = null) {
                // With null text the renderer stays null and the Box below stays empty.
                val document = state.text.value ?: return@produceState
                val renderer = withContext(Dispatchers.IO) {
                    var tempFile: File? = null
                    var descriptor: ParcelFileDescriptor? = null
                    try {
                        // PdfRenderer reads from a ParcelFileDescriptor, so the content is first
                        // copied to a real file.
                        val file = File.createTempFile("pdf", ".pdf").also { tempFile = it }
                        FileOutputStream(file).use { output ->
                            val dataUri = DataUri.parse(document)
                            if (dataUri != null) {
                                output.write(dataUri.data)
                            } else {
                                val input =
                                    SdkDelegate.getSdkContext().http.downloadFile(
                                        document,
                                        true,
                                        listOf(io.ktor.http.ContentType.Application.Pdf, io.ktor.http.ContentType.Application.OctetStream),
                                    )
                                input.copyTo(output)
                            }
                        }
                        // The descriptor is captured before the constructor runs, so if
                        // PdfRenderer rejects the file, the catch block can still close it.
                        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).also { descriptor = it })
                    } catch (e: Throwable) {
                        descriptor?.close()
                        logger.error("JGOPDFLayer", e) { "Error displaying PDF from $document" }
                        null
                    } finally {
                        // The open descriptor keeps the content readable after the file is removed.
                        tempFile?.delete()
                    }
                }
                value = renderer

                awaitDispose {
                    // The value is cleared before the close is queued, so the next composition
                    // stops handing this renderer to pages.
                    value = null
                    // Pages render under the same lock, so the renderer is only closed when no page is being drawn.
                    CoroutineScope(Dispatchers.IO).launch { rendererMutex.withLock { renderer?.close() } }
                }
            }
        Box(modifier = commonModifier(state)) {
            // Keying on the renderer drops the remembered scroll or pager state and the page
            // bitmaps when the document changes. A new document then starts at its first page with
            // fresh renders.
            key(renderer) {
                renderer?.let { renderer ->
                    val fillModifier = Modifier.fillMaxSize()
                    val margins = PaddingValues(pagePadding.dp)
                    // For example, checkedState true with enabledState false gives a horizontal
                    // LazyRow in which each page fills the height. checkedState false gives a
                    // pager with pages fitted whole.
                    if (state.checkedState.value) {
                        val scrollState = rememberLazyListState()
                        if (state.enabledState.value) {
                            LazyColumn(
                                state = scrollState,
                                contentPadding = margins,
                                modifier = fillModifier.verticalScrollBar(scrollState, state.borderColor.toColor()),
                            ) {
                                // Items are keyed by page index, so a page keeps its identity and
                                // its rendered bitmap while it stays composed.
                                items(renderer.pageCount, key = { it }) {
                                    PDFPage(renderer, rendererMutex, it, PageFit.FILL_HORIZONTAL)
                                }
                            }
                        } else {
                            LazyRow(
                                state = scrollState,
                                contentPadding = margins,
                                modifier = fillModifier.horizontalScrollBar(scrollState, state.borderColor.toColor()),
                            ) {
                                items(renderer.pageCount, key = { it }) {
                                    PDFPage(renderer, rendererMutex, it, PageFit.FILL_VERTICAL)
                                }
                            }
                        }
                    } else {
                        // Each pager page below remembers its own zoom state, so zooming one page
                        // does not zoom the others.
                        val scrollState = rememberPagerState()
                        if (state.enabledState.value) {
                            VerticalPager(
                                count = renderer.pageCount,
                                state = scrollState,
                                modifier =
                                    fillModifier.verticalPagerScrollBar(scrollState, state.borderColor.toColor()),
                            ) { page ->
                                Zoomable(rememberZoomableState(), Modifier.fillMaxSize()) {
                                    PDFPage(renderer, rendererMutex, page, PageFit.CONTAIN)
                                }
                            }
                        } else {
                            HorizontalPager(
                                count = renderer.pageCount,
                                state = scrollState,
                                modifier =
                                    fillModifier.horizontalPagerScrollBar(scrollState, state.borderColor.toColor()),
                            ) { page ->
                                Zoomable(rememberZoomableState(), Modifier.fillMaxSize()) {
                                    PDFPage(renderer, rendererMutex, page, PageFit.CONTAIN)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one page into a bitmap once, off the main thread, and shows a square placeholder until
 * the bitmap is ready.
 */
@Composable
private fun PDFPage(
    renderer: PdfRenderer,
    rendererMutex: Mutex,
    index: Int,
    pageFit: PageFit,
) {
    BoxWithConstraints(modifier = Modifier.padding(all = pagePadding.dp)) {
        // The producer has no keys, so the page is rendered once with the constraints seen on
        // first composition. Later size changes do not re-render it.
        val pageState = produceState<Bitmap?>(null) {
            withContext(Dispatchers.IO) {
                // The lock covers open, render and close, so at most one page is open at any time,
                // and the renderer cannot be closed partway through a render.
                rendererMutex.withLock {
                    renderer.openPage(index).use { page ->
                        val size = pageFit.size(constraints, page.width, page.height)
                        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
                        // Passing a null clip and a null transform renders the whole page scaled
                        // to the bitmap's size.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        value = bitmap
                    }
                }
            }
        }
        val bitmap = pageState.value
        val imageBitmap = bitmap?.asImageBitmap()
        // Until the render finishes, a square placeholder spans the list's cross axis: full width
        // in the vertical list, full height in the horizontal one. This gives unrendered items a
        // nonzero size while scrolling.
        if (imageBitmap == null) {
            val fillModifier = when (pageFit) {
                PageFit.FILL_HORIZONTAL -> Modifier.fillMaxWidth()
                PageFit.FILL_VERTICAL -> Modifier.fillMaxHeight()
                else -> Modifier
            }
            Box(modifier = fillModifier.aspectRatio(1f))
        } else {
            // In pager mode the page is centred in its padded box. The shadow is drawn before the
            // rectangular clip, giving each page an outlined sheet.
            Image(
                bitmap = imageBitmap,
                contentDescription = "Page ${index + 1}",
                modifier =
                    (if (pageFit == PageFit.CONTAIN) Modifier.align(Alignment.Center) else Modifier)
                        .shadow(4.dp)
                        .clip(RectangleShape),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit,
            )
        }
    }
}
