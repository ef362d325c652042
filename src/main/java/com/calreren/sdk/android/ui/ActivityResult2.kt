/*
 * Value holder for one activity result, with field-by-field equality and a matching hash in which
 * a null data adds 0.
 */
package com.calreren.sdk.android.ui

import android.content.Intent

class ActivityResult2(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityResult2) return false

        if (requestCode != other.requestCode) return false
        if (resultCode != other.resultCode) return false
        // Intent does not override equals, so two results match here only when they share the same
        // Intent instance or both have none.
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestCode
        result = 31 * result + resultCode
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ActivityResult(requestCode=$requestCode, resultCode=$resultCode, data=$data)"
    }
}
