/*
 * Supplies a fixed log text naming handleOnPause() as a lazy message lambda.
 */
package com.calreren.sdk.monitor

internal object AllViewsStoppedMessage : () -> String {
    public override fun invoke(): String = "handleOnPause()"
}
