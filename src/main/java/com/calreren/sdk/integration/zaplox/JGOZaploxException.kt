/*
 * Defines an ActionException subtype passing its error code and message straight through.
 */
package com.calreren.sdk.integration.zaplox

import com.calreren.sdk.integration.JGOAsyncActionStatusInteractor.ActionException

public class JGOZaploxException(
    errorCode: String,
    message: String
) : ActionException(errorCode, message)
