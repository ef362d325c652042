package com.calreren.sdk.actiondata

import kotlin.coroutines.Continuation

/**
 * Builds a LambdaAction from a Kotlin suspend block; the block is compiled to the
 * Function2<SdkContext, Continuation, Any?> that LambdaAction.execute invokes.
 */
@Suppress("UNCHECKED_CAST")
fun LambdaAction(block: suspend (SdkContext) -> Any?): LambdaAction =
    LambdaAction(block as Function2<SdkContext, Continuation<Any>, Any>)
