package com.calreren.sdk.ui;

public interface CameraView2 extends View2 {
    /**
     * Takes the radial gradient parameters to draw.
     */
    void setPreview(RadialGradientParameters params);
}
