/*
 * Action that wraps a caller-supplied function and, on execute, runs it with the context and
 * continuation, returning whatever it returns.
 */
package com.calreren.sdk.actiondata;

import kotlin.coroutines.Continuation;

public final class LambdaAction implements Action {
    public final kotlin.jvm.functions.Function2<SdkContext, Continuation<Object>, Object> block;

    public LambdaAction(kotlin.jvm.functions.Function2<? super SdkContext, ? super Continuation<Object>, ? extends Object> function) {
        // The unchecked double cast narrows the wildcard-typed function to the field's exact type;
        // no runtime check occurs.
        this.block = (kotlin.jvm.functions.Function2<SdkContext, Continuation<Object>, Object>) (kotlin.jvm.functions.Function2) function;
    }

    @Override
    public final Object execute(SdkContext sdkContext, Continuation continuation) {
        return this.block.invoke(sdkContext, continuation);
    }
}
