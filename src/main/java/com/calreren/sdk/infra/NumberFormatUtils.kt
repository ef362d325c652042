/*
 * Bridges the SDK's number options to ICU: applyOptions copies fraction-digit limits and rounding
 * onto a NumberFormat, and toJavaLocale converts a JGOLocale to java.util.Locale.
 */
package com.calreren.sdk.infra

import com.ibm.icu.text.NumberFormat
import com.calreren.sdk.util.JGONumberFormatOptions
import java.math.BigDecimal
import java.util.Locale

internal fun applyOptions(
    format: NumberFormat,
    options: JGONumberFormatOptions
) {
    // Only non-null limits replace the formatter's locale defaults.
    options.minimumFractionDigits?.let { format.minimumFractionDigits = it.toInt() }
    options.maximumFractionDigits?.let { format.maximumFractionDigits = it.toInt() }
    format.roundingMode = options.roundingMode.toNativeRounding()
}

/**
 * Example with one fraction digit: 2.25 becomes 2.3 under HALF_EXPAND and 2.2 under HALF_TRUNC and
 * HALF_EVEN. -1.21 becomes -1.3 under EXPAND and -1.2 under TRUNC.
 */
private fun JGONumberFormatOptions.RoundingMode.toNativeRounding(): Int {
    return when (this) {
        JGONumberFormatOptions.RoundingMode.EXPAND -> BigDecimal.ROUND_UP
        JGONumberFormatOptions.RoundingMode.TRUNC -> BigDecimal.ROUND_DOWN
        JGONumberFormatOptions.RoundingMode.CEIL -> BigDecimal.ROUND_CEILING
        JGONumberFormatOptions.RoundingMode.FLOOR -> BigDecimal.ROUND_FLOOR
        JGONumberFormatOptions.RoundingMode.HALF_EXPAND -> BigDecimal.ROUND_HALF_UP
        JGONumberFormatOptions.RoundingMode.HALF_TRUNC -> BigDecimal.ROUND_HALF_DOWN
        JGONumberFormatOptions.RoundingMode.HALF_EVEN -> BigDecimal.ROUND_HALF_EVEN
    }
}

fun JGOLocale.toJavaLocale(): Locale =
    Locale(language, region, variant)
