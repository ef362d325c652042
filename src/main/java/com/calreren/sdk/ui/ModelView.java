/*
 * A View2 whose model is given as GradientParameters.
 */
package com.calreren.sdk.ui;

public interface ModelView extends View2 {
    void setModel(GradientParameters value);
}
