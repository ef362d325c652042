/*
 * Output styles for a formatted phone number: national, international or E.164.
 */
package com.calreren.sdk.infra;

public enum JGOPhoneNumberFormat {
    NATIONAL,
    INTERNATIONAL,
    E164;

    public static final JGOPhoneNumberFormat.Companion Companion = new JGOPhoneNumberFormat.Companion();

    public static final class Companion {
    }
}
