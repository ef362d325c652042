/*
 * Names the kinds of SDK data by the string each carries in JSON and maps incoming strings back to
 * a kind, with getDataType delegating to Companion.fromJsonName.
 */
package com.calreren.sdk;

import kotlin.text.StringsKt;

public enum JGOSDKDataType {
    UNKNOWN("unknown"),
    API_KEY("api_key"),
    DEVICE_TOKEN("device_token"),
    LOCATION("location"),
    PLAYER_INFO("player_info"),
    SESSION_KEY("session_key");

    public static final Companion Companion = new Companion();
    private final String jsonName;

    public static final class Companion {

        /** Returns the first type whose JSON name matches, ignoring case, or UNKNOWN. */
        public static JGOSDKDataType fromJsonName(String str) {
            // The scan follows declaration order, so "unknown" in any case matches UNKNOWN, the
            // first constant.
            for (JGOSDKDataType type : JGOSDKDataType.values()) {
                if (StringsKt.equals(type.getJsonName(), str, true)) {
                    return type;
                }
            }
            return JGOSDKDataType.UNKNOWN;
        }
    }

    JGOSDKDataType(String str) {
        this.jsonName = str;
    }

    public static final JGOSDKDataType getDataType(String str) {
        return Companion.fromJsonName(str);
    }

    public final String getJsonName() {
        return this.jsonName;
    }

    @Override
    public String toString() {
        // Returning the JSON name means logging or concatenation shows, for example, "api_key" for
        // API_KEY, not the constant name.
        return this.jsonName;
    }
}
