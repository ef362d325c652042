/*
 * A View2 with clear, zoom and select setters; loadData takes CaptureOptions and delivers a String
 * through a continuation.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.util.Color2;

import kotlin.coroutines.Continuation;

public interface SelectableView extends View2 {
    void clear();

    void setZoom(float zoom, float maxZoom);

    void setOnSelect(Color2 onSelect);

    Object loadData(CaptureOptions captureOptions, Continuation<? super String> continuation);
}
