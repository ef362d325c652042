package com.calreren.sdk.util

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong

object StringUtils {

     /**
      * Returns the matches of the first variant that matches at all, trying the string as given
      * first; empty if none match.
      */
     fun findLooseMatches(s: String, regex: Regex): List<MatchResult> {
         return loosePermutations(s)
             .map { regex.findAll(it).toList() }
             .firstOrNull { it.isNotEmpty() } ?: emptyList()
     }

    /** Returns every variant of [text] in which any combination of characters that have a lookalike is swapped for it */
    fun loosePermutations(text: String): Sequence<String> = sequence {
        // Every position of every lookalike character in text; bit k of the loop counter decides
        // whether the k-th position is swapped.
        val swappableIndices: Set<Int> =
            StringUtils.lookalikeDigits.keys
                .flatMap { char -> generateSequence(-1) { text.indexOf(char, it + 1).takeIf { index -> index >= 0 } }.drop(1) }
                .toSet()
        val permutationCount = 2.0.pow(swappableIndices.size.coerceAtMost(64)).toLong()
        // With two swappable positions, i runs 0..3 and yields 4 variants; i = 0 is text
        // unchanged.
        for (i in 0L until permutationCount) {
            var s = text
            for ((bitIndex, charIndex) in swappableIndices.withIndex()) {
                if (i and (1L shl bitIndex) != 0L) {
                    s = s.substring(0, charIndex) + StringUtils.lookalikeDigits[s[charIndex]] + s.substring(charIndex + 1)
                }
            }
            yield(s)
        }
    }

    val lookalikeDigits = mapOf('O' to '0', '0' to 'O')

    /** Joins a message and a value, as `prefix + value`. */
    @JvmStatic
    fun concat(prefix: String, value: Any?): String = prefix + value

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

fun Float.formatFixedDecimals(decimals: Int): String = StringUtils.formatFixedDecimals(this, decimals)
