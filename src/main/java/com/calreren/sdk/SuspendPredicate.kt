/*
 * A test on a target value that may suspend before it answers.
 */
package com.calreren.sdk

fun interface SuspendPredicate<T> {
    suspend fun test(target: T): Boolean
}
