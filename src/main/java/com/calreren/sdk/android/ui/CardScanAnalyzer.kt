package com.calreren.sdk.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.Image
import android.os.Bundle
import android.os.SystemClock
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.mlkit_vision_common.zzlg
import com.google.android.gms.internal.mlkit_vision_common.zzli
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.text.internal.TextRecognizerImpl
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.util.StringUtils
import java.nio.Buffer
import java.nio.ByteBuffer

internal class CardScanAnalyzer(
    private val activity: JGOCardScannerActivity,
    detector: TextRecognizerImpl,
    private val regex: Regex
) : i8.d_2 {
    private val detector: p6.b_2 = detector

    override fun a(frame: i8.b_2) {
        // Frames that arrive before the activity's warmup end time are dropped with no analysis
        // and no result.
        if (System.currentTimeMillis() >= activity.warmupEndTime) {
            frame.a()
            // Frame data must be an Image or a ByteArray. Any other type fails through error()
            // with IllegalStateException.
            val inputImage = when (val data = frame.c) {
                is Image -> {
                    frame.a()
                    val rotation = frame.f
                    val startTime = SystemClock.elapsedRealtime()
                    Preconditions.checkNotNull(data, "Please provide a valid image")
                    // Rotation must be 0, 90, 180 or 270. Any other value, such as 45, throws
                    // IllegalArgumentException.
                    val validRotation = rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270
                    Preconditions.checkArgument(
                        validRotation,
                        "Invalid rotation. Only 0, 90, 180, 270 are supported currently."
                    )
                    Preconditions.checkArgument(
                        data.format == 256 || data.format == 35,
                        "Only JPEG and YUV_420_888 are supported now"
                    )
                    val planes = data.planes
                    val bufferSize: Int
                    val image: n6.a_2
                    // This is the JPEG path, as its own precondition message states. The other
                    // accepted format goes to the else branch.
                    if (data.format == 256) {
                        bufferSize = data.planes[0].buffer.limit()
                        Preconditions.checkArgument(data.format == 256, "Only JPEG is supported now")
                        val jpegPlanes = data.planes
                        if (jpegPlanes == null || jpegPlanes.size != 1) {
                            throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                        }
                        // Rewinding makes the copy start at position 0 even if the buffer was read
                        // before, so remaining() equals limit.
                        val buffer = jpegPlanes[0].buffer
                        (buffer as Buffer).rewind()
                        val size = buffer.remaining()
                        val bytes = ByteArray(size)
                        buffer.get(bytes)
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, size)
                        image = n6.a_2(o6.b_2.b(bitmap, rotation, bitmap.width, bitmap.height))
                    } else {
                        // Each non-null plane is rewound so the image reads every buffer from its
                        // start.
                        for (plane in planes) {
                            if (plane.buffer != null) {
                                (plane.buffer as Buffer).rewind()
                            }
                        }
                        image = n6.a_2(data, data.width, data.height, rotation)
                        // The reported size is 1.5 times plane 0's limit. For example, a limit of
                        // 307200 gives 460800.
                        bufferSize = data.planes[0].buffer.limit() * 3 / 2
                    }
                    zzli.zza(
                        zzlg.zzb("vision-common"),
                        data.format,
                        5,
                        startTime,
                        data.height,
                        data.width,
                        bufferSize,
                        rotation
                    )
                    image
                }
                is ByteArray -> {
                    frame.a()
                    val width = frame.g.a
                    frame.a()
                    val height = frame.g.b
                    frame.a()
                    val rotation = frame.f
                    val startTime = SystemClock.elapsedRealtime()
                    val image = n6.a_2(
                        ByteBuffer.wrap(Preconditions.checkNotNull(data)),
                        width,
                        height,
                        rotation
                    )
                    zzli.zza(zzlg.zzb("vision-common"), 17, 2, startTime, height, width, data.size, rotation)
                    image
                }
                else -> error("Unexpected data class ${frame.b}")
            }

            // Tasks.await blocks this thread until recognition ends and throws if called on the
            // main thread. Any failure is logged, and this frame gives no result.
            val result: p6.a_2 = try {
                Tasks.await(
                    detector.x(inputImage)
                )
            } catch (t: Exception) {
                SdkDelegate.current().logger.debug("JGOCardScannerActivity", t) { "Text recognition failed" }
                return
            }
            SdkDelegate.current().logger.verbose("JGOCardScannerActivity") { "Recognized ${result.a.length} characters" }
            StringUtils.lookalikeDigits // preinit this
            val matches = StringUtils.findLooseMatches(
                input = result.a,
                regex = regex
            )
            matches.forEach { match ->
                SdkDelegate.current().logger.debug("JGOCardScannerActivity", null) { "Match found at ${match.range}" }
            }
            // Only the first loose match is returned. With no match, no result is set and the
            // activity stays open.
            val firstMatch = matches.firstOrNull()?.value
            if (firstMatch != null) {
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtras(
                        Bundle().apply {
                            // Callers must read the result under this exact extra key.
                            putString("scan_result", firstMatch)
                        }
                    )
                )
                activity.finish()
            }
        }
    }
}
