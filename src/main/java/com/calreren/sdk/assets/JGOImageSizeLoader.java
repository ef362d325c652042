package com.calreren.sdk.assets;

import com.calreren.sdk.box.JGOImageSize;

import kotlin.coroutines.Continuation;

/**
 * Load image size given an url
 */
public interface JGOImageSizeLoader {
    /**
     * Suspending signature: the JGOImageSize comes back directly or through the continuation.
     */
    Object loadImageSize(String uri, boolean useCache, Continuation<? super JGOImageSize> continuation);
}
