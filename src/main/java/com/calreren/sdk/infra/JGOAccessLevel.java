/*
 * Levels of access a permission can hold, each with the string it is written as in JSON. toString
 * returns that string, so logs and concatenation show, for example, on-demand rather than
 * ON_DEMAND.
 */
package com.calreren.sdk.infra;

public enum JGOAccessLevel {
    NONE("none"),
    DENIED("denied"),
    UNSUPPORTED("unsupported"),
    ON_DEMAND("on-demand"),
    FOREGROUND("foreground"),
    ALWAYS("always");

    public static final Companion Companion = new Companion();

    JGOAccessLevel(String json) {
        jsonValue = json;
    }

    private final String jsonValue;

    /**
     * Three of the six levels count as foreground access; NONE, DENIED and UNSUPPORTED do not.
     */
    public final boolean getIncludesForegroundAccess() {
        return this == FOREGROUND || this == ALWAYS || this == ON_DEMAND;
    }

    @Override
    public String toString() {
        return jsonValue;
    }

    public final String getJsonValue() {
        return jsonValue;
    }

    public static final class Companion {
    }
}
