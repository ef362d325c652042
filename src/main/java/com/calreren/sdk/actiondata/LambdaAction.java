package com.calreren.sdk.actiondata;

import kotlin.coroutines.Continuation;

public final class LambdaAction implements Action {
    public final s9.p_2<SdkContext, Continuation<Object>, Object> block;

    public LambdaAction(s9.p_2<? super SdkContext, ? super Continuation<Object>, ? extends Object> function) {
        // The cast only changes the generic types; execute hands both arguments to block and
        // returns its result unchanged.
        this.block = (s9.p_2<SdkContext, Continuation<Object>, Object>) (s9.p_2) function;
    }

    @Override
    public final Object execute(SdkContext sdkContext, Continuation<Object> continuation) {
        return this.block.invoke(sdkContext, continuation);
    }
}
