/*
 * Actions suspend while running in an SdkContext; both aliases mean Action.
 */
package com.calreren.sdk.actiondata

interface Action {
    suspend fun execute(context: SdkContext): Any?
}

typealias ActionData = Action
typealias JGOActionData = Action
