/*
 * Lazily builds a log text of the received variable names, joined by comma and space, e.g. a, b.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.network.models.JGOValueModel

internal class ReceivedVariablesMessage(private val vars: Map<String, JGOValueModel>) : () -> String {
    public override fun invoke(): String = "Received variables: ${vars.keys.joinToString(", ")}"
}
