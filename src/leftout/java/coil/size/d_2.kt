package coil.size

import android.view.View
import android.view.ViewTreeObserver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Measures the size of a [View]. */
class d_2<T : View>(
    override val a: T,
    override val b: Boolean
) : g_2<T> {

    override suspend fun c(): e_2 {
        // Fast path: try to resolve the size synchronously.
        sizeOrNull()?.let { return it }

        // Slow path: wait for the view to be measured and laid out.
        return suspendCancellableCoroutine { continuation ->
            val viewTreeObserver = a.viewTreeObserver

            val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                private var isResumed = false

                // The flag ensures the continuation is resumed at most once, even if another
                // pre-draw arrives before removal takes effect.
                override fun onPreDraw(): Boolean {
                    val size = sizeOrNull()
                    if (size != null && !isResumed) {
                        isResumed = true
                        viewTreeObserver.removePreDrawListener(this)
                        // Waits for a later pre-draw if the size cannot be resolved yet.
                        continuation.resume(size)
                    }
                    // Returning true lets this draw go ahead.
                    return true
                }
            }

            viewTreeObserver.addOnPreDrawListener(preDrawListener)

            // Removes the listener on cancellation, so it never fires for an abandoned wait.
            continuation.invokeOnCancellation {
                viewTreeObserver.removePreDrawListener(preDrawListener)
            }
        }
    }

    override fun equals(other: Any?) = this === other ||
        other is d_2<*> &&
        a == other.a &&
        b == other.b

    override fun hashCode() = 31 * a.hashCode() + b.hashCode()
}
