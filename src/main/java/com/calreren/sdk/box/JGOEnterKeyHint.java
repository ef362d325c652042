/*
 * Enter-key hint values, each paired with the lowercase string used in JSON.
 */
package com.calreren.sdk.box;

public enum JGOEnterKeyHint {
    NONE("none"),
    GO("go"),
    SEND("send"),
    SEARCH("search");

    private final String jsonValue;

    JGOEnterKeyHint(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return this.jsonValue;
    }
}
