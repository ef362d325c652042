/*
 * Sets, on the variable monitor, the read state of the content named by attribute 1.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asBoolean
import com.calreren.sdk.actiondata.asContentId

public class MarkContentReadAction(private val params: ActionParams) : Action {

    override suspend fun execute(context: ActionContext) {
        // tokens.count() - 1 is the attribute count; with a single token it is 0 and isRead is
        // true, otherwise attribute 0 must resolve to true, and null or false means unread.
        val isRead = (params.model.tokens.count() - 1 <= 0) ||
            params.resolveAttribute(0).asBoolean() == true
        context.variableMonitor.setContentReadState(
            params.resolveAttribute(1).asContentId(),
            isRead
        )
    }

    override fun toString(): String {
        val isRead = if (params.model.tokens.count() - 1 > 0) {
            params.resolveAttribute(0).asBoolean() == true
        } else {
            true
        }
        return "MARK_CONTENT_READ>${isRead},cId=${params.resolveAttribute(1).asContentId()}"
    }
}
