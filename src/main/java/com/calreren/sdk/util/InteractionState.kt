package com.calreren.sdk.util

/**
 * Represents the styles used when formatting values.
 */
sealed interface InteractionState {
    // Plain style, without unit or currency
    object PlainStyle : InteractionState

    // Styling for unit-based values
    data class UnitStyle(
        val unitDisplay: JGOUnitDisplay, val unit: JGODistanceUnit,
    ) : InteractionState

    // Styling for currency-based values
    data class CurrencyStyle(
        val currencySign: JGONumberFormatOptions.CurrencySign,
        val currency: CurrencyCode,
    ) : InteractionState
}
