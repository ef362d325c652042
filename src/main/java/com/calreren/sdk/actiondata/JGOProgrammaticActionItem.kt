/*
 * Pairs an optional action type with an action and gives the pair value equality, so two items
 * match only when both fields are equal.
 */
package com.calreren.sdk.actiondata

class JGOProgrammaticActionItem(
    override val actionType: JGOActionType?,
    val action: Action
): HasActionType {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is JGOProgrammaticActionItem) return false
        if (actionType != other.actionType) return false
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        // A null action type hashes as 0, in step with equals treating two null types as equal.
        var result = actionType?.hashCode() ?: 0
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString(): String {
        return "JGOProgrammaticActionItem(actionType=$actionType, action=$action)"
    }
}

typealias ProgrammaticActionItem = JGOProgrammaticActionItem
