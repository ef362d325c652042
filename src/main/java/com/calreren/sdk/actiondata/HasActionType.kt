/*
 * Anything that may carry an action type; null means it has none.
 */
package com.calreren.sdk.actiondata

interface HasActionType {
    val actionType: JGOActionType?
}
