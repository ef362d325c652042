package com.calreren.sdk.util

import kotlin.math.pow

object JGOStringUtils {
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
}
