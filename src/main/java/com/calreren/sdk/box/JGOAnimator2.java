/*
 * Suspending animation of a float between two values over a duration with an easing, passing
 * values to the interpolator callback.
 */
package com.calreren.sdk.box;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface JGOAnimator2 {
    Object animate(float from, float to, long duration, JGOAnimator.AnimateEasing easing, Function1<? super Float, Unit> interpolator, Continuation<? super Unit> continuation);
}
