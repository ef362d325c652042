package com.calreren.sdk.android.ui

/** Logger blocks */

private object OnCreateLogMessage : () -> String {
    /**
     * A shared object, so logging this message allocates no new lambda.
     */
    override fun invoke(): String = "onCreate()"
}

/** Message of JGOMainActivity.onCreate, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnCreate(): String = OnCreateLogMessage()
