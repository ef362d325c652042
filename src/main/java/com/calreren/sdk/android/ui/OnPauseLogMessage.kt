package com.calreren.sdk.android.ui

private object OnPauseLogMessage : () -> String {
    /**
     * A stateless singleton whose text is the same on every call.
     */
    override fun invoke(): String = "onPause()"
}

/** Message of JGOMainActivity.onPause, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnPause(): String = OnPauseLogMessage()
