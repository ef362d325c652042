/*
 * Wraps one array used either as a bounded object pool or as a float vector for dot products. The
 * constructor flag picks the form, and push and dot each suit only one of them.
 */
package motion

class SampleBuffer {

    private val buffer: Any
    private var count = 0

    // Flag 1 builds an object pool of the given capacity; any other flag a zero-filled float vector.
    constructor(size: Int, flag: Int) {
        if (flag != 1) {
            buffer = Array(size) { 0f }
            count = size
        } else {
            if (size <= 0) { throw IllegalArgumentException("The max pool size must be > 0") }
            buffer = arrayOfNulls<Any>(size)
            count = 0
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun push(value: Any?) {
        val slots = buffer as Array<Any?>
        // A full buffer drops the value silently. In the float form count already equals size, so
        // push never writes.
        if (count < slots.size) {
            slots[count++] = value
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun dot(other: SampleBuffer): Float {
        var acc = 0f
        var i = 0
        while (i < count) {
            // Only this buffer's count is used, so other must hold at least that many floats.
            acc += (buffer as Array<Float>)[i] * (other.buffer as Array<Float>)[i]
            i++
        }
        return acc
    }

}
