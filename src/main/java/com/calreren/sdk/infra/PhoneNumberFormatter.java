package com.calreren.sdk.infra;

import com.calreren.sdk.parsers.JGOExpressionContext;
import com.calreren.sdk.util.JGONumberFormatOptions;
import com.calreren.sdk.util.JgoDateTime;
import com.calreren.sdk.util.Timestamp;

import java.util.List;

/**
 * The localization service that expressions, reports and the locale settings use: dates (PHP-style
 * patterns), phone numbers, numbers, money and distances, and the device's locales. Implemented by
 * LocalizationFormatter.
 */
public interface PhoneNumberFormatter {
    PhoneNumberFormatter.Companion Companion = PhoneNumberFormatter.Companion.INSTANCE;

    /**
     * Splits the timestamp into local date and time fields in the given zone.
     */
    JgoDateTime toLocalDateTime(Timestamp timestamp, String timeZone);

    /**
     * The region and expressionContext travel with the input, and the JGOPhoneNumberFormat picks
     * NATIONAL, INTERNATIONAL or E164.
     */
    String formatPhone(String input, JGOPhoneNumberFormat phoneNumberFormat, String region, JGOExpressionContext expressionContext);

    Timestamp parseDate(String input, String format, JGOLocale locale, String timeZone);

    List<JGOLocale> getSupportedRegions();

    Timestamp toTimestamp(JgoDateTime jgoDateTime, String timeZone);

    String formatDate(Timestamp timestamp, String format, String timeZone, JGOLocale locale);

    String formatWithOptions(JGONumberFormatOptions jgoNumberformatOptions);

    final class Companion {
        public static final Companion INSTANCE = new Companion();
    }
}
