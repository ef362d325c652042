package com.calreren.sdk.util

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong

public object JGOStringUtils {

     /**
      * Returns the matches of the first variant that matches at all, trying the string as given
      * first; empty if none match.
      */
     fun findLooseMatches(s: String, regex: Regex): List<MatchResult> {
         return loosePermutations(s)
             .map { regex.findAll(it).toList() }
             .firstOrNull { it.isNotEmpty() } ?: emptyList()
     }

    /**
     * Yields the string itself, then the variants with lookalike characters swapped.
     */
    private fun loosePermutations(s: String): Sequence<String> = sequence {
        // Each O or 0 doubles the variants, so "O1" gives "O1" then "01", and n such characters
        // give 2^n strings.
        val index = s.indexOfFirst { it in lookalikeDigits }
        if (index < 0) {
            yield(s)
        } else {
            val head = s.substring(0, index)
            for (tail in loosePermutations(s.substring(index + 1))) {
                yield(head + s[index] + tail)
                yield(head + lookalikeDigits.getValue(s[index]) + tail)
            }
        }
    }

    val lookalikeDigits = mapOf('O' to '0', '0' to 'O')

    /**
     * Splits a comma separated string into tokens, trimming leading and tailing whitespace for each token.
     */
    fun splitCsv(csv: String): List<String> = when {
        // Blank input gives an empty list rather than one empty token.
        csv.isBlank() -> emptyList()
        else -> csv.split(",").map { it.trim() }
    }

    /**
     * Formats a float with a fixed number of decimals, by shifting the decimal point and rounding.
     */
    fun formatFixedDecimals(f: Float, decimals: Int): String {
        require(decimals >= 0)
        return when {
            f.isNaN() -> "NaN"
            f.isInfinite() -> if (f < 0) "-Infinity" else "Infinity"
            decimals == 0 -> f.roundToLong().toString()
            else -> {
                val scale = 10.0.pow(decimals)
                // Padding keeps a digit before the point, e.g. 0.05 with 2 decimals rounds to "5",
                // pads to "005" and prints "0.05".
                val multipliedNum = (abs(f) * scale).roundToLong().toString().padStart(decimals+1, '0')
                (if (f < 0) "-" else "") +
                        multipliedNum.substring(0, multipliedNum.length - decimals) +
                        "." +
                        multipliedNum.substring(multipliedNum.length - decimals)
            }
        }
    }
}
