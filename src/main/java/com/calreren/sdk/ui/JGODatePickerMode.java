/*
 * Three date picker styles, with an empty Companion singleton.
 */
package com.calreren.sdk.ui;

public enum JGODatePickerMode {
    CALENDAR,
    SPINNER,
    TEXT;

    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
