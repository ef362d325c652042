package com.calreren.sdk.android.ui

/** Logger blocks */

private object OnCreateLogMessage : () -> String {
    /**
     * A shared object, so logging this message allocates no new lambda.
     */
    override fun invoke(): String = "onCreate()"
}
