/*
 * Supplies a fixed log text naming resetAllServerVariables as a lazy message lambda.
 */
package com.calreren.sdk.monitor

internal object ResetAllServerVariablesMessage : () -> String {
    public override fun invoke(): String = "resetAllServerVariables"
}
