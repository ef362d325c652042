/*
 * Turns camera frames into recognized text and looks for a regex match. Frames that arrive before
 * the activity's warmupEndTime are dropped. Each later frame becomes an ML Kit InputImage, built
 * either from a media Image or from an NV21 byte array, and text recognition runs on it
 * synchronously. The text is then searched with the given regex. The first match is handed back to
 * the caller as an extra on a RESULT_OK intent, and the scanner activity finishes.
 */
package com.calreren.sdk.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.Image
import android.os.Bundle
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognizer
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.util.StringUtils
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.FrameProcessor
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Because process blocks in Tasks.await, it must not be called on the main thread, where
 * Tasks.await throws.
 */
internal class CardScanAnalyzer(
    private val activity: JGOCardScannerActivity,
    detector: TextRecognizer,
    private val regex: Regex
) : FrameProcessor {
    private val detector: TextRecognizer = detector

    override fun process(frame: Frame) {
        // Before warmupEndTime the frame is skipped entirely, with no recognition and no result.
        if (System.currentTimeMillis() >= activity.warmupEndTime) {
            val inputImage = when (val data = frame.getData<Any>()) {
                is Image -> {
                    val rotation = frame.rotationToUser
                    Preconditions.checkNotNull(data, "Please provide a valid image")
                    // Only quarter turns from 0 to 270 pass this check; a value such as 360 or -90
                    // throws IllegalArgumentException out of process.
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
                    val image: InputImage
                    // In the JPEG branch the single plane holds compressed bytes; rewind resets
                    // the position to 0 so that remaining covers the whole payload before it is
                    // copied and decoded to a Bitmap.
                    if (data.format == 256) {
                        Preconditions.checkArgument(data.format == 256, "Only JPEG is supported now")
                        val jpegPlanes = data.planes
                        if (jpegPlanes == null || jpegPlanes.size != 1) {
                            throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                        }
                        val buffer = jpegPlanes[0].buffer
                        (buffer as Buffer).rewind()
                        val size = buffer.remaining()
                        val bytes = ByteArray(size)
                        buffer.get(bytes)
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, size)
                        image = InputImage.fromBitmap(bitmap, rotation)
                    } else {
                        // For the other accepted format, each plane is rewound so that ML Kit
                        // reads every buffer from its start.
                        for (plane in planes) {
                            if (plane.buffer != null) {
                                (plane.buffer as Buffer).rewind()
                            }
                        }
                        image = InputImage.fromMediaImage(data, rotation)
                    }
                    image
                }
                is ByteArray -> {
                    // Byte arrays are taken as NV21 data with the frame's own width and height.
                    val width = frame.size.width
                    val height = frame.size.height
                    val rotation = frame.rotationToUser
                    val image = InputImage.fromByteBuffer(
                        ByteBuffer.wrap(Preconditions.checkNotNull(data)),
                        width,
                        height,
                        rotation,
                        InputImage.IMAGE_FORMAT_NV21
                    )
                    image
                }
                else -> error("Unexpected data class ${frame.dataClass}")
            }

            // A recognition failure is logged at debug level and ends this call, so this frame
            // gives no result and the next frame tries again.
            val result: Text = try {
                Tasks.await(
                    detector.process(inputImage)
                )
            } catch (t: Exception) {
                SdkDelegate.getSdkContext().logger.debug("JGOCardScannerActivity", t) { "Text recognition failed" }
                return
            }
            SdkDelegate.getSdkContext().logger.verbose("JGOCardScannerActivity") { "Recognized ${result.text.length} characters" }
            StringUtils.lookalikeDigits // preinit this
            val matches = StringUtils.findLooseMatches(
                s = result.text,
                regex = regex
            )
            matches.forEach { match ->
                SdkDelegate.getSdkContext().logger.debug("JGOCardScannerActivity", null) { "Match found at ${match.range}" }
            }
            // Only the first match is used; when there is none, the activity stays open and keeps
            // receiving frames.
            val firstMatch = matches.firstOrNull()?.value
            if (firstMatch != null) {
                // The match goes back under EXTRA_SCAN_RESULT, and finish then closes the scanner.
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtras(
                        Bundle().apply {
                            putString(JGOMainActivity.EXTRA_SCAN_RESULT, firstMatch)
                        }
                    )
                )
                activity.finish()
            }
        }
    }
}
