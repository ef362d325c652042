package com.calreren.sdk.integration.acuant;

import com.calreren.sdk.ui.CaptureOptions;
import kotlin.coroutines.Continuation;

/**
 * Captures a document image (answer) or a selfie URI (fallback) with the given options; both suspend.
 */
public interface AcuantDataSource {
    public Object getAnswer(CaptureOptions options, Continuation<? super JGOAcuantImage> continuation);
    public Object getFallback(CaptureOptions options, Continuation<? super String> continuation);
}
