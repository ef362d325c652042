/*
 * Handles a variable callback for the monitor. Only the variable named "property" is acted on, and
 * every other variable is ignored.
 */
package com.calreren.sdk.monitor

internal class JGOVariableMonitorPropertyListener(
    private val monitor: JGOVariableMonitor
) : (Variable<*>) -> Unit {
    public override fun invoke(variable: Variable<*>) {
        if (variable.name == "property") {
            // A null default passes null on, not the text "null", because toString is reached only
            // through ?.
            monitor.activePropertyStore
                .setContentProperty(variable.evaluateDefault()?.toString())
        }
    }
}
