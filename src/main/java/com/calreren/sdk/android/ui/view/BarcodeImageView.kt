/*
 * Renders a text string as a barcode bitmap at the view's exact pixel size, and redraws it
 * whenever the format, the text or the view size changes. updateBarcode encodes with ZXing's
 * MultiFormatWriter, inverts the bit matrix, turns it into black and white ARGB pixels and sets
 * the result as the image. setColor installs a color matrix filter that tints the white pixels and
 * turns the black ones transparent, so the bars show in the chosen color over whatever lies
 * behind. If encoding fails, the image is cleared and nothing is thrown.
 */
package com.calreren.sdk.android.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import androidx.appcompat.widget.AppCompatImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.calreren.sdk.box.JGOBarcodeFormat
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.util.Color2 as JGOColor
import com.calreren.sdk.util.logException
import com.calreren.sdk.util.toAndroidColor

/**
 * An ImageView that renders its text as a barcode (or QR code) filling its bounds
 */
internal class BarcodeImageView(context: Context) : AppCompatImageView(context) {
    /**
     * Changing the format re-encodes immediately. The default is QR.
     */
    var barcodeFormat: JGOBarcodeFormat = JGOBarcodeFormat.QR
        set(value) {
            field = value
            updateBarcode()
        }

    /**
     * Setting the text re-encodes immediately. Blank text clears the image.
     */
    var barcodeText = ""
        set(value) {
            field = value
            updateBarcode()
        }

    /**
     * Called from both setters and from onSizeChanged. Because the barcode is encoded at the
     * view's size, nothing is drawn until layout has given the view a non-zero width and height.
     */
    fun updateBarcode() {
        // Before the first layout the size is 0, so properties set early only clear the image.
        // onSizeChanged draws the barcode later.
        if (width == 0 || height == 0 || barcodeText.isBlank()) {
            setImageDrawable(null)
            return
        }

        val result: BitMatrix = try {
            // The when has no else and covers every JGOBarcodeFormat value, so a new enum value
            // will not compile until it is mapped here.
            MultiFormatWriter().encode(barcodeText, when(barcodeFormat) {
                JGOBarcodeFormat.QR -> BarcodeFormat.QR_CODE
                JGOBarcodeFormat.CODE_39 -> BarcodeFormat.CODE_39
                JGOBarcodeFormat.CODE_93 -> BarcodeFormat.CODE_93
                JGOBarcodeFormat.CODE_128 -> BarcodeFormat.CODE_128
                JGOBarcodeFormat.UPC_A -> BarcodeFormat.UPC_A
                JGOBarcodeFormat.UPC_E -> BarcodeFormat.UPC_E
                JGOBarcodeFormat.ITF -> BarcodeFormat.ITF
                JGOBarcodeFormat.EAN_8 -> BarcodeFormat.EAN_8
                JGOBarcodeFormat.EAN_13 -> BarcodeFormat.EAN_13
                JGOBarcodeFormat.PDF_417 -> BarcodeFormat.PDF_417
                JGOBarcodeFormat.CODABAR -> BarcodeFormat.CODABAR
                JGOBarcodeFormat.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
                JGOBarcodeFormat.AZTEC -> BarcodeFormat.AZTEC
            }, width, height)
        } catch (e: ArrayIndexOutOfBoundsException) {
            logException(e)
            setImageDrawable(null)
            return
        } catch (e: IllegalArgumentException) {
            logException(e)
            setImageDrawable(null)
            return
        } catch (e: RuntimeException) {
            SdkDelegate.getSdkContext().logger.report(JGOLogger.ReportedError.Severity.ERROR, e)
            setImageDrawable(null)
            return
        } catch (e: WriterException) {
            logException(e)
            setImageDrawable(null)
            return
        } 

        // Invert so the bars come out white; setColor then tints white and makes black transparent
        (0 until result.width).forEach { w ->
            (0 until result.height).forEach { h ->
                if (result.get(w, h)) {
                    result.unset(w, h)
                } else {
                    result.set(w, h)
                }
            }
        }

        // Pixels are stored row by row at index h * width + w. For example, on a 100-wide matrix
        // the pixel (3, 2) goes to index 203.
        val mat = IntArray(result.width * result.height)
        (0 until result.height).forEach { h ->
            (0 until result.width).forEach { w ->
                val offset = h * result.width
                mat[offset + w] = if (result.get(w, h)) {
                    Color.BLACK
                } else {
                    Color.WHITE
                }
            }
        }

        // The bitmap takes the matrix's dimensions. The stride passed to setPixels equals the
        // width, so rows follow each other with no gaps.
        setImageBitmap(Bitmap.createBitmap(
            result.width,
            result.height,
            Bitmap.Config.ARGB_8888
        ).apply {
            setPixels(
                mat,
                0,
                result.width,
                0,
                0,
                result.width,
                result.height
            )
        })
    }

    /**
     * The matrix is generated at the exact pixel size, so every size change needs a fresh encode.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBarcode()
    }

    /**
     * Only the color's RGB is used, because output alpha comes from each pixel's red channel. For
     * example, with pure red a white pixel becomes opaque (255, 0, 0) and a black pixel gets alpha
     * 0.
     */
    fun setColor(color: JGOColor) {
        val argb = color.toAndroidColor()
        val r = Color.red(argb) / 255f
        val g = Color.green(argb) / 255f
        val b = Color.blue(argb) / 255f
        // Scales RGB by the color and takes alpha from the red channel, so black pixels become transparent
        colorFilter = ColorMatrixColorFilter(
            ColorMatrix(
                floatArrayOf(
                    r,      0f, 0f, 0f, 0f,
                    0f,     g,  0f, 0f, 0f,
                    0f,     0f, b,  0f, 0f,
                    1f,     0f, 0f, 0f, 0f
                )
            )
        )
    }
}
