/*
 * Contract for a renderer that creates, measures and shows boxes; creation calls and getRootBox
 * return a DpSize, while the two measure calls return plain floats.
 */
package com.calreren.sdk.android.ui;

import com.calreren.sdk.box.DpSize;
import com.calreren.sdk.box.JGOTextBox;
import com.calreren.sdk.box.params.JGOFontParams;

public interface BoxRenderer {
    void clear();

    DpSize createEmptyBox();

    DpSize createTextBox(JGOTextBox.TextParams textParams, float width);

    void dismiss();

    DpSize getRootBox();

    float measureFontHeight(JGOFontParams fontParams);

    float measureTextWidth(JGOTextBox.TextParams textParams);

    void release();

    void reset();

    void show();
}
