package com.calreren.sdk.android.ui

private object OnStopLogMessage : () -> String {
    /**
     * A stateless singleton whose text is the same on every call.
     */
    override fun invoke(): String = "onStop()"
}

/** Message of JGOMainActivity.onStop, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnStop(): String = OnStopLogMessage()
