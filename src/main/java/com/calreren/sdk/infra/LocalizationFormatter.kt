/*
 * Implements the SDK's locale-aware formatting on Android. Dates go through JGOAndroidDateUtils,
 * and epoch conversions go through AppUtils with zones resolved by IsoDateParser. Phone numbers
 * use libphonenumber, while plain numbers, currencies and distances use ICU. The only state kept
 * is the shared PhoneNumberUtil instance and the context used to read the device's locale list.
 */
package com.calreren.sdk.infra

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.ibm.icu.text.MeasureFormat
import com.ibm.icu.text.NumberFormat
import com.ibm.icu.util.Currency
import com.ibm.icu.util.Measure
import com.ibm.icu.util.MeasureUnit
import com.ibm.icu.util.ULocale
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.FormatStyle
import com.calreren.sdk.util.JGOAndroidDateUtils
import com.calreren.sdk.util.JGODistanceUnit
import com.calreren.sdk.util.JGONumberFormatOptions
import com.calreren.sdk.util.JGOUnitDisplay
import com.calreren.sdk.util.JgoDateTime
import com.calreren.sdk.util.Timestamp
import app.support.AppUtils

internal class LocalizationFormatter(private val appContext: Context) : PhoneNumberFormatter {

    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    override fun formatDate(
        instant: Timestamp,
        phpDateFormat: String,
        timeZone: String?,
        locale: JGOLocale
    ): String = JGOAndroidDateUtils.formatDateWithPhpFormat(instant, phpDateFormat, timeZone, locale)

    /**
     * Splits an epoch timestamp into date fields in the resolved zone; toTimestamp below does the
     * reverse.
     */
    override fun toLocalDateTime(instant: Timestamp, timezone: String?): JgoDateTime =
        AppUtils.epochToDateTime(
            timestamp = instant,
            timeZone = IsoDateParser.resolveZone(timezone)
        )

    /**
     * The country code is the region used for numbers given without an international prefix.
     */
    override fun formatPhone(
        digits: String,
        format: JGOPhoneNumberFormat,
        countryCode: String,
        context: JGOExpressionContext
    ): String {
        // Unparsable input yields an empty string rather than an exception.
        val phoneNumber = try {
            phoneNumberUtil.parse(digits, countryCode)
        } catch (e: NumberParseException) {
            return ""
        }
        // Example: digits "6502530000" with region "US" format as "+16502530000" under E164.
        val newFormat = when (format) {
            JGOPhoneNumberFormat.E164 -> PhoneNumberUtil.PhoneNumberFormat.E164
            JGOPhoneNumberFormat.NATIONAL -> PhoneNumberUtil.PhoneNumberFormat.NATIONAL
            JGOPhoneNumberFormat.INTERNATIONAL -> PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
        }
        return phoneNumberUtil.format(phoneNumber, newFormat)
    }

    /**
     * The JGOLocale is converted to java.util.Locale first; input that does not match the read
     * format gives null.
     */
    override fun parseDate(
        objToString: String,
        readFormat: String,
        locale: JGOLocale,
        timezone: String?
    ): Timestamp? =
        JGOAndroidDateUtils.parseDate(objToString, readFormat, locale.toJavaLocale(), timezone)

    /**
     * Returns the device's configured locales in their preference order, each mapped field by
     * field. get(i) is typed nullable, hence the non-null assertion for indices below size().
     */
    override fun getSupportedRegions(): List<JGOLocale> {
        val locales =
            ConfigurationCompat.getLocales(appContext.resources.configuration)
        return ArrayList<JGOLocale>().apply {
            for (i in 0 until locales.size()) {
                locales.get(i)!!.let {
                    add(JGOLocale(it.language, it.country, it.variant))
                }
            }
        }
    }

    override fun toTimestamp(dateTime: JgoDateTime, timezone: String?): Timestamp =
        AppUtils.dateTimeToEpoch(dateTime, IsoDateParser.resolveZone(timezone))

    /**
     * Each branch builds a fresh ICU formatter for the locale and applies the shared
     * fraction-digit and rounding options before formatting the value.
     */
    override fun formatWithOptions(options: JGONumberFormatOptions): String {
        val value: Number = options.value
        val locale: JGOLocale = options.locale
        return when (val style = options.style) {
            is FormatStyle.CurrencyStyle -> {
                val currencyStyle = when (style.currencySign) {
                    // Accounting style, which in locales such as en_US shows negative amounts in
                    // parentheses instead of with a minus sign.
                    JGONumberFormatOptions.CurrencySign.ACCOUNTING -> NumberFormat.ACCOUNTINGCURRENCYSTYLE
                    JGONumberFormatOptions.CurrencySign.STANDARD -> NumberFormat.STANDARDCURRENCYSTYLE
                }
                val format = NumberFormat.getInstance(locale.toJavaLocale(), currencyStyle)
                applyOptions(format, options)
                // The style's currency code selects the currency whose symbol is printed. It is
                // set after applyOptions has run on the same formatter.
                format.currency = Currency.getInstance(style.currency.code)
                format.format(value)
            }
            FormatStyle.PlainStyle -> {
                val format = NumberFormat.getNumberInstance(locale.toJavaLocale())
                applyOptions(format, options)
                format.format(value)
            }
            is FormatStyle.UnitStyle -> {
                val measureLocale = ULocale.forLocale(locale.toJavaLocale())
                val width = when (style.unitDisplay) {
                    JGOUnitDisplay.LONG -> MeasureFormat.FormatWidth.WIDE
                    JGOUnitDisplay.SHORT -> MeasureFormat.FormatWidth.SHORT
                    JGOUnitDisplay.NARROW -> MeasureFormat.FormatWidth.NARROW
                }
                // This formatter carries the options into MeasureFormat, so fraction digits and
                // rounding apply to the distance value too.
                val numberFormatter =
                    NumberFormat.getNumberInstance(locale.toJavaLocale())
                        .also { applyOptions(it, options) }
                val measureFormat = MeasureFormat.getInstance(
                    measureLocale,
                    width,
                    numberFormatter
                )
                // Only miles and kilometres are mapped; a new distance unit needs a branch here
                // for the when to compile.
                val unit = when (style.unit) {
                    JGODistanceUnit.MILE -> MeasureUnit.MILE
                    JGODistanceUnit.KILOMETER -> MeasureUnit.KILOMETER
                }
                measureFormat.format(
                    Measure(
                        value,
                        unit
                    )
                )
            }
        }
    }
}
