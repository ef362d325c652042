/*
 * Two capture scale modes, each tied to the lowercase string getJsonValue returns; unlike
 * SystemBarTheme, its Companion offers no reverse lookup.
 */
package com.calreren.sdk.ui;

public enum JGOImageCaptureScale {
    COVER("cover"),
    CONTAIN("contain");

    public static final Companion Companion = new Companion();

    private final String jsonValue;

    private JGOImageCaptureScale(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return jsonValue;
    }

    public static final class Companion {
    }
}
