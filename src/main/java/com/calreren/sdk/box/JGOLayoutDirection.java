/*
 * Two layout axes, each paired with the lowercase string used in JSON.
 */
package com.calreren.sdk.box;

public enum JGOLayoutDirection {
    VERTICAL("vertical"),
    HORIZONTAL("horizontal");

    private final String jsonValue;

    JGOLayoutDirection(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return this.jsonValue;
    }
}
