/*
 * Image scaling modes with their JSON strings; NATURAL's string is "auto", not its name, so
 * lookups must go through getJsonValue.
 */
package com.calreren.sdk.box;

public enum JGOImageGravity {
    NATURAL("auto"),
    COVER("cover"),
    CONTAIN("contain"),
    STRETCH("stretch");

    private final String jsonValue;

    JGOImageGravity(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return this.jsonValue;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
