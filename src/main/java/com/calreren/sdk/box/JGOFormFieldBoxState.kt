/*
 * Serializable box instance state, registered under the serial name "field", holding one nullable
 * string. Equality and hashing use only that value, and a null value hashes to 0.
 */
package com.calreren.sdk.box

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("field")
class JGOFormFieldBoxState(
    val value: String?
) : JGOBoxInstanceState() {
    override fun toString(): String {
        return "JGOFormFieldBoxState(value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JGOFormFieldBoxState) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }
}
