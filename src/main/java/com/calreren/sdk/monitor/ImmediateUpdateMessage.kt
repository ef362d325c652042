/*
 * Lazily builds a log text naming the variable picked for an immediate update.
 */
package com.calreren.sdk.monitor

internal class ImmediateUpdateMessage(private val varHolder: VariableRemoteTracker) : () -> String {
    public override fun invoke(): String = "Scheduling immedate update for ${varHolder.variable}"
}
