/*
 * Base contract that BarcodeView, ImageView, PositionedView and other views here extend:
 * visibility, clipping, corners, constraints with border, rotation, opacity, tap and long-press
 * handlers given as Color2, and accessibility traits.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.params.Corners;
import com.calreren.sdk.util.Color2;

public interface View2 {
    void setHidden(boolean hidden);

    void setClipping(boolean clipTop, boolean clipBottom);

    void setParams(Corners corners);

    void setConstraints(Layout constraints, BorderParams border);

    void setRotation(double rotation);

    void setOpacity(float opacity);

    void setOnTap(Color2 onTap);

    void setOnLongPress(Color2 onLongPress);

    void setAccessibilityTraits(JGOAccessibilityTraits params);
}
