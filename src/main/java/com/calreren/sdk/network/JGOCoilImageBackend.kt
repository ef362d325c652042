/*
 * Loads images through one shared Coil ImageLoader that is built once per instance, with a disk
 * cache in the app cache directory and extra decoders for animated images and SVG. loadBitmap
 * suspends on a direct execute call and unwraps the result into a software Bitmap scaled to an
 * optional target size. preload instead enqueues a request at original size and turns its success
 * or error callbacks into the coroutine's return value or exception, disposing the request if the
 * caller is cancelled.
 */
package com.calreren.sdk.network

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.size.Size
import com.calreren.sdk.box.JGOImageSize
import com.calreren.sdk.ui.JGOImageCaptureScale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Crude abstraction layer for Coil
 */

class JGOCoilImageBackend(private val application: Application) {
    private val imageLoader: ImageLoader =
        ImageLoader.Builder(application)
            .diskCache(
                DiskCache.Builder()
                    .directory(application.cacheDir.resolve("image_cache"))
                    .build()
            )
            .components {
                // From API 28 ImageDecoderDecoder handles animated formats; older devices fall
                // back to GifDecoder.
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> add(ImageDecoderDecoder.Factory())
                    else -> add(GifDecoder.Factory())
                }
                add(SvgDecoder.Factory())
                // The fetcher is keyed on Uri, the type Coil's built-in mapper produces from
                // String urls such as those passed below.
                add(InMemoryImageFetcher.Factory(), Uri::class.java)
            }
            .build()

    suspend fun loadBitmap(
        url: String,
        targetSize: JGOImageSize?,
        scale: JGOImageCaptureScale
    ): Bitmap? {
        // Hardware bitmaps are disabled so the returned Bitmap stays in ordinary memory and its
        // pixels can be read or drawn onto a software canvas.
        val request = ImageRequest.Builder(application)
            .data(url)
            .allowHardware(false)
            .apply {
                // With no target size, the loader decides the decode size itself.
                if (targetSize != null) {
                    size(targetSize.width, targetSize.height)
                }
                this.scale(
                    when (scale) {
                        // FILL scales so both sides reach the target: for a 400x200 image and a
                        // 100x100 target, COVER gives 200x100 while CONTAIN gives 100x50.
                        JGOImageCaptureScale.COVER -> Scale.FILL
                        JGOImageCaptureScale.CONTAIN -> Scale.FIT
                    }
                )
            }
            .build()
        val result = imageLoader.execute(request)
        // execute reports failure as a result instead of throwing, so a failed load, or any
        // drawable that is not a BitmapDrawable, ends up as null.
        return (result.drawable as? BitmapDrawable)?.bitmap
    }

    /**
     * Download a url and return the intrinsic size the loaded img
     */
    suspend fun preload(url: String, cacheEnabled: Boolean): JGOImageSize {
        // Bridges Coil's callback target into a suspend call that resumes exactly once, from
        // whichever callback fires.
        return suspendCancellableCoroutine { continuation ->
            val request = ImageRequest.Builder(application)
                .data(url)
                .size(Size.ORIGINAL)
                .memoryCachePolicy(
                    if (cacheEnabled) {
                        CachePolicy.ENABLED
                    } else {
                        // READ_ONLY still reads earlier memory-cache entries but does not store
                        // this result.
                        CachePolicy.READ_ONLY
                    },
                )
                .target(
                    onSuccess = { result ->
                        continuation.resume(
                            JGOImageSize(
                                result.intrinsicWidth,
                                result.intrinsicHeight
                            )
                        )
                    },
                    onError = {
                        continuation.resumeWithException(
                            RuntimeException("ImageRequest.Target.onError()")
                        )
                    }
                )
                .build()
            // Disposing the request on cancellation stops it from resuming a continuation that has
            // already been cancelled.
            val disposable = imageLoader.enqueue(request)
            continuation.invokeOnCancellation { disposable.dispose() }
        }
    }
}
