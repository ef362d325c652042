package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOBarcodeFormat;
import com.calreren.sdk.util.Color2;

public interface BarcodeView extends View2 {
    void setBarcodeColor(Color2 color);

    /**
     * The format and the value to encode are given in the same call.
     */
    void setBarcode(JGOBarcodeFormat format, String value);
}
