/*
 * Mutable bundle of the available size, width and height measure modes, and computed size for one
 * measurement.
 */
package com.calreren.yoga.internal;

import com.calreren.yoga.internal.enums.YGMeasureMode;

public final class MeasureInput {

    public float availableWidth;

    public float availableHeight;

    public YGMeasureMode widthMode;

    public YGMeasureMode heightMode;

    public float computedWidth;

    public float computedHeight;

    /**
     * All four sizes start at -1 and both modes at undefined until a caller fills them in.
     */
    public MeasureInput() {
        this.availableWidth = -1f;
        this.availableHeight = -1f;
        this.heightMode = YGMeasureMode.YGMeasureModeUndefined;
        this.widthMode = YGMeasureMode.YGMeasureModeUndefined;
        this.computedWidth = -1f;
        this.computedHeight = -1f;
    }
}
