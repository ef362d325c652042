/*
 * Interface for a view whose background color can be set.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.util.Color2;

public interface BackgroundView2 extends View2 {
    void setBackgroundColor(Color2 value);
}
