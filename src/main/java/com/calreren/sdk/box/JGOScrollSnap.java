/*
 * Scroll snap positions, each paired with the lowercase string used in JSON.
 */
package com.calreren.sdk.box;

public enum JGOScrollSnap {
    NONE("none"),
    START("start"),
    CENTER("center"),
    END("end");

    private final String jsonValue;

    JGOScrollSnap(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return this.jsonValue;
    }
}
