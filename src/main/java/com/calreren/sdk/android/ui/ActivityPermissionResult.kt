/*
 * Value holder for one permission-request callback that compares and hashes its two arrays by
 * content, so two callbacks with the same values are equal.
 */
package com.calreren.sdk.android.ui

class ActivityPermissionResult(
    val requestCode: Int,
    val permissions: Array<out String>,
    val grantResults: IntArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact-class check makes objects of different runtime classes unequal even when their
        // fields match.
        if (javaClass != other?.javaClass) return false

        other as ActivityPermissionResult

        if (requestCode != other.requestCode) return false
        // contentEquals compares the arrays element by element, while plain == on arrays would
        // only compare identity.
        if (!permissions.contentEquals(other.permissions)) return false
        if (!grantResults.contentEquals(other.grantResults)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestCode
        result = 31 * result + permissions.contentHashCode()
        result = 31 * result + grantResults.contentHashCode()
        return result
    }

    override fun toString(): String =
        "ActivityPermissionResult(requestCode=$requestCode, permissions=${permissions.contentToString()}, grantResults=${grantResults.contentToString()})"
}
