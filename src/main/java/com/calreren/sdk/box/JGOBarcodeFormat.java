/*
 * Barcode formats, each paired with the lowercase string used in JSON.
 */
package com.calreren.sdk.box;

public enum JGOBarcodeFormat {
    QR("qr"),
    CODE_39("code-39"),
    CODE_93("code-93"),
    CODE_128("code-128"),
    UPC_A("upc-a"),
    UPC_E("upc-e"),
    ITF("itf"),
    EAN_8("ean-8"),
    EAN_13("ean-13"),
    PDF_417("pdf-417"),
    CODABAR("codabar"),
    DATA_MATRIX("data-matrix"),
    AZTEC("aztec"),
    ;

    /**
     * Hyphenated forms differ from the constant names: CODE_128 is "code-128" and DATA_MATRIX is
     * "data-matrix", so match against getJsonValue, not name().
     */
    private final String jsonValue;

    JGOBarcodeFormat(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return this.jsonValue;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
