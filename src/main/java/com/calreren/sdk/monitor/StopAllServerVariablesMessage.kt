/*
 * Supplies a fixed log text naming stopAllServerVariables() as a lazy message lambda.
 */
package com.calreren.sdk.monitor

internal object StopAllServerVariablesMessage : () -> String {
    public override fun invoke(): String = "stopAllServerVariables()"
}
