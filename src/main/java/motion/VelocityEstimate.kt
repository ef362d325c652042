/*
 * Immutable velocity with confidence, duration and offset. ZERO has full confidence 1 and zero
 * duration.
 */
package motion

import androidx.compose.ui.geometry.Offset

data class VelocityEstimate(
    val pixelsPerSecond: Offset,
    val confidence: Float,
    val durationMillis: Long,
    val offset: Offset,
) {
    companion object {
        val ZERO = VelocityEstimate(pixelsPerSecond = Offset.Zero, confidence = 1f, durationMillis = 0L, offset = Offset.Zero)
    }
}
