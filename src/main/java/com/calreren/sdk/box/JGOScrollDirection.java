/*
 * Scroll axes with their JSON strings and per-axis checks.
 */
package com.calreren.sdk.box;

public enum JGOScrollDirection {
    NONE("none"),
    VERTICAL("vertical"),
    HORIZONTAL("horizontal"),
    AUTO("both");

    /**
     * AUTO counts for both axes; NONE for neither.
     */
    public final boolean getIncludesHorizontal() {
        return (this == HORIZONTAL) || (this == AUTO);
    }

    public final boolean getIncludesVertical() {
        return (this == VERTICAL) || (this == AUTO);
    }

    private final String jsonValue;

    JGOScrollDirection(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return this.jsonValue;
    }

    /**
     * Prints the JSON string, so AUTO shows as "both"; name() still returns "AUTO".
     */
    @Override
    public String toString() {
        return this.jsonValue;
    }
}
