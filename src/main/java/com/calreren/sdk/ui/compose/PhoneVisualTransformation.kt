package com.calreren.sdk.ui.compose

class PhoneVisualTransformation {
    companion object {
        // Pairs each index of this string with the index of the matching position in other
        private fun String.alignedWith(other: String) = sequence {
            var j = 0
            // Matching characters advance j, so "a-b" aligned with "ab" gives (0,0), (1,1), (2,1).
            for (i in 0..(length-1)) {
                if (j >= other.length) break
                yield(i to j)
                if (this@alignedWith[i] == other[j]) {
                    j++
                }
            }
        }
    }
}
