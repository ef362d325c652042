/*
 * Two system bar themes, each tied to the string getJsonValue returns, with a Companion that maps
 * strings back to themes.
 */
package com.calreren.sdk.ui;

public enum SystemBarTheme {
    LIGHT("light"),
    DARK("dark");

    public static final Companion Companion = new Companion();

    private final String jsonValue;

    private SystemBarTheme(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public final String getJsonValue() {
        return jsonValue;
    }

    public static final class Companion {

        public static SystemBarTheme fromJsonValue(String jsonValue) {

            // Matching ignores case, so "Dark" and "DARK" both give DARK; "light" is checked
            // first, and any string matching neither yields null.
            return kotlin.text.StringsKt.equals(jsonValue, LIGHT.getJsonValue(), true)
                ? LIGHT :
                    kotlin.text.StringsKt.equals(jsonValue, DARK.getJsonValue(), true)
                            ? DARK
                            : null;
        }
    }
}
