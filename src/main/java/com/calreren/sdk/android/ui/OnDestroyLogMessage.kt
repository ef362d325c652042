package com.calreren.sdk.android.ui

private object OnDestroyLogMessage : () -> String {
    /**
     * A single instance is reused for every call, and its text never varies.
     */
    override fun invoke(): String = "onDestroy()"
}

/** Message of JGOMainActivity.onDestroy, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnDestroy(): String = OnDestroyLogMessage()
