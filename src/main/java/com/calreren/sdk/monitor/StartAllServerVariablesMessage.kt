/*
 * Supplies a fixed log text naming startAllServerVariables() as a lazy message lambda.
 */
package com.calreren.sdk.monitor

internal object StartAllServerVariablesMessage : () -> String {
    public override fun invoke(): String = "startAllServerVariables()"
}
