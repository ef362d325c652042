package com.calreren.sdk.infra;

import com.calreren.sdk.parsers.JGOExpressionContext;
import com.calreren.sdk.util.JGONumberFormatOptions;
import com.calreren.sdk.util.JgoDateTime;
import com.calreren.sdk.util.Timestamp;

import java.util.ArrayList;

/**
 * Signatures mix phone formatting in format2 with Timestamp and JgoDateTime parameters in parse,
 * toNumber and formatNumber.
 */
public interface PhoneNumberFormatter {
    PhoneNumberFormatter.Companion Companion = PhoneNumberFormatter.Companion.INSTANCE;

    JgoDateTime parse(Timestamp timestamp, String format);

    /**
     * The region and expressionContext travel with the input, and the JGOPhoneNumberFormat picks
     * NATIONAL, INTERNATIONAL or E164.
     */
    String format2(String input, JGOPhoneNumberFormat phoneNumberFormat, String region, JGOExpressionContext expressionContext);

    Timestamp parseNumber(String input, String region, LocaleSpec locale, String format);

    ArrayList getSupportedRegions();

    Timestamp toNumber(JgoDateTime jgoDateTime, String format);

    String formatNumber(Timestamp jgoDateTime, String format, String region, LocaleSpec locale);

    String formatWithOptions(JGONumberFormatOptions jgoNumberformatOptions);

    final class Companion {
        public static final Companion INSTANCE = new Companion();
    }
}
