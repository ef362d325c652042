package com.calreren.sdk.util

/**
 * How JGONumberFormatOptions formats its value: as a plain number, as money in a currency, or as
 * a distance in a unit.
 */
sealed class FormatStyle {
    object PlainStyle : FormatStyle()

    data class CurrencyStyle(
        val currencySign: JGONumberFormatOptions.CurrencySign,
        val currency: CurrencyCode,
    ) : FormatStyle()

    data class UnitStyle(
        val unitDisplay: JGOUnitDisplay,
        val unit: JGODistanceUnit,
    ) : FormatStyle()
}
