package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOBarcodeFormat;
import com.calreren.sdk.util.Color2;

public interface BarcodeView extends View2 {
    void setOnScan(Color2 onScan);

    /**
     * The format and the string of allowed values are given in the same call.
     */
    void setFormat(JGOBarcodeFormat value, String allowed);
}
