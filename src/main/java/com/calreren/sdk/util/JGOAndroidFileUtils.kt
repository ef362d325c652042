/*
 * Writes a bitmap as a JPEG into a new temporary file in the app cache directory on the IO
 * dispatcher, returning the file URI as a string, or null when compress reports failure.
 * Exceptions from creating or writing the file reach the caller.
 */
package com.calreren.sdk.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object JGOAndroidFileUtils {
    suspend fun saveBitmapToFile(
        context: Context,
        bitmap: Bitmap,
        jpegQuality: Float,
    ): String? {
        return withContext(Dispatchers.IO) {
            File.createTempFile("capture", ".jpg", context.cacheDir).let { file ->
                if (
                    file.outputStream().use {
                        // The 0 to 1 fraction is scaled to the 0 to 100 scale, so 0.85 becomes 85,
                        // truncating any remainder.
                        bitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            (jpegQuality * 100).toInt(),
                            it,
                        )
                    }
                ) {
                    Uri.fromFile(file).toString()
                } else {
                    null
                }
            }
        }
    }
}
