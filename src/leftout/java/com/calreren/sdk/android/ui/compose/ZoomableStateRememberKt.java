/*
 * Builds, inside a composition, a ZoomableState whose scale range is 1.0 to 4.0 and which is saved
 * and restored through ZoomableState.saver. The factory object that makes the state is cached in
 * the composer and then passed to RememberSaveableKt.a, whose result is cast and returned.
 */
package com.calreren.sdk.android.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.saveable.RememberSaveableKt;
import androidx.compose.runtime.saveable.Saver;

import kotlin.jvm.functions.Function3;

public final class ZoomableStateRememberKt {
    public static final ZoomableState rememberZoomableState(Composer composer) {
        composer.e(1273508807);
        Function3 function3 = ComposerKt.a;
        Saver saver = ZoomableState.saver;
        Float minScale = Float.valueOf(1.0f);
        Float maxScale = Float.valueOf(4.0f);
        composer.e(511388516);
        // The non-short-circuit | passes both bounds to composer.G even when the first check
        // already gives true.
        boolean changed = composer.G(minScale) | composer.G(maxScale);
        Object rememberedValue = composer.f();
        // A new factory is built and stored only when that combined check is true or the stored
        // value equals Composer.Companion.a; otherwise the earlier factory is reused.
        if (changed || rememberedValue == Composer.Companion.a) {
            rememberedValue = new ZoomableStateKt$rememberZoomableState$1$1(1.0f, 4.0f);
            composer.A(rememberedValue);
        }
        composer.E();
        ZoomableState zoomableState = (ZoomableState) RememberSaveableKt.a(new Object[0], saver, (kotlin.jvm.functions.Function0) rememberedValue, composer, 4);
        composer.E();
        return zoomableState;
    }
}
