/*
 * Abstract ActionProvider whose action lookup and share handler are fixed to null, so subclasses
 * can never supply either.
 */
package com.calreren.sdk.report

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

public abstract class JGOAnalyticsExtension : ActionProvider {
    final override fun getAction(params: ActionParams): Action? = null
    final override val shareAction: (suspend (ShareData) -> Unit)? = null
}
