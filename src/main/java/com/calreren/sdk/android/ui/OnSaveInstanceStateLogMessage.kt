package com.calreren.sdk.android.ui

private object OnSaveInstanceStateLogMessage : () -> String {
    /**
     * A stateless singleton whose text is the same on every call.
     */
    override fun invoke(): String = "onSaveInstanceState()"
}

/** Message of JGOMainActivity.onSaveInstanceState, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnSaveInstanceState(): String = OnSaveInstanceStateLogMessage()
