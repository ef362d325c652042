/*
 * Names two distance units, reads one from free text, and picks one from a locale region.
 */
package com.calreren.sdk.util

import com.calreren.sdk.infra.JGOLocale

enum class JGODistanceUnit {
    MILE,
    KILOMETER,
    ;

    companion object {
        /**
         * Matching ignores case but not surrounding spaces, so "KM" gives KILOMETER while " km"
         * and unknown words give null.
         */
        fun parse(string: String?): JGODistanceUnit? =
            when (string?.lowercase()) {
                "mile",
                "miles",
                "mi",
                -> MILE

                "kilometer",
                "kilometers",
                "kilometre",
                "kilometres",
                "km",
                -> KILOMETER

                else -> null
            }
    }

    /**
     * Decided only by locale.region. "US", "GB" and "UK" give MILE; any other country gives KILOMETER.
     */
    fun toLocaleSystem(locale: JGOLocale): JGODistanceUnit {
        return when (locale.region) {
            "US", "GB", "UK" -> MILE
            else -> KILOMETER
        }
    }
}
