/*
 * Supplies a fixed error text as a function value, built on each call.
 */
package com.calreren.sdk.android.ui

internal object ErrorProcessingMessage : () -> String {
    override fun invoke(): String {
        return "Error processing image"
    }
}
