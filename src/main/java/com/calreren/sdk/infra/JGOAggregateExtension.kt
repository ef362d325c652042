/*
 * Combines several action providers into one by asking each in list order and returning the first
 * non-null action or share handler, so earlier providers take precedence over later ones.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.ui.ShareData

public open class JGOAggregateExtension(extensions: ArrayList<ActionProvider>) :
    ActionProvider {

    @JvmField
    public val extensions: List<ActionProvider> = extensions

    /**
     * Returns null when the list is empty or no provider has an action for these params.
     */
    final override fun getAction(params: ActionParams): Action? {
        for (extension in extensions) {
            extension.getAction(params)?.let {
                return it
            }
        }
        return null
    }

    /**
     * The getter runs on every read, so the answer follows whatever the providers return at that
     * moment.
     */
    final override val shareAction: (suspend (ShareData) -> Unit)? get() {
        for (extension in extensions) {
            extension.shareAction?.let {
                return it
            }
        }
        return null
    }
}
