/*
 * Tests whether an operand is a member of a fixed set.
 */
package com.calreren.sdk.jslite

internal class SetMembershipPredicate(private val set: Set<Any?>) : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean = set.contains(o)
}
