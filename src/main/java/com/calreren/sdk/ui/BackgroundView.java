/*
 * A View2 whose background is set from BoxContent and can be reset.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.BoxContent;

public interface BackgroundView extends View2 {
    void setBackground(BoxContent value);
    void reset();
}
