package com.calreren.sdk.android.ui

private object OnStartLogMessage : () -> String {
    /**
     * A stateless singleton whose text is the same on every call.
     */
    override fun invoke(): String = "onStart()"
}

/** Message of JGOMainActivity.onStart, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnStart(): String = OnStartLogMessage()
