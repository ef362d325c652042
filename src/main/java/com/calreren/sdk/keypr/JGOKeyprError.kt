package com.calreren.sdk.keypr

import com.calreren.sdk.integration.JGOAsyncActionStatusInteractor.ActionException

/**
 * A failed Keypr request, carrying the Keypr error code; the message defaults to the code.
 */
class JGOKeyprError(
    errorCode: String,
    message: String = errorCode,
) : ActionException(errorCode, message)
