/*
 * Names the kinds of text-field validation rules. Each is paired with the lower-camel-case string
 * that stands for it in JSON, read through getJsonValue.
 */
package com.calreren.sdk.box.params;

public enum JGOTextValidationType {
    MINLENGTH("minLength"),
    MAXLENGTH("maxLength"),
    MINVALUE("minValue"),
    MAXVALUE("maxValue"),
    REQUIRED("required"),
    ALLOWED("allowed"),
    REGEX("regex"),
    MATCHES("matches");

    public static final Companion Companion = new Companion();

    private final String jsonValue;

    JGOTextValidationType(String jgoValue) {
        jsonValue = jgoValue;
    }

    public final String getJsonValue() {
        return jsonValue;
    }

    public static final class Companion {

    }
}
