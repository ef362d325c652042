/*
 * Adapts Facebook share results to a coroutine continuation. Success, cancel and error each resume
 * it with Unit, dropping the result and any error details.
 */
package com.calreren.sdk.integration.facebook

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ShareCallback(private val cont: Continuation<Unit>) : FacebookCallback<Sharer.Result> {
    override fun onError(error: FacebookException) {
        cont.resume(Unit)
    }

    override fun onSuccess(result: Sharer.Result) {
        cont.resume(Unit)
    }

    override fun onCancel() {
        cont.resume(Unit)
    }
}
