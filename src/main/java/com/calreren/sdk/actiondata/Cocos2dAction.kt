/*
 * Action for the COCOS2D type whose execute only reads context.sdkEvents.
 */
package com.calreren.sdk.actiondata

internal class Cocos2dAction(params: ActionParams) : Action {
    override suspend fun execute(context: ActionContext) {
        context.sdkEvents // nothing happens on client
    }

    override fun toString(): String = "COCOS2DX"
}
