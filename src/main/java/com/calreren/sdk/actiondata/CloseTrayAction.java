package com.calreren.sdk.actiondata;

import k9.o_2;

import kotlin.coroutines.Continuation;

public final class CloseTrayAction implements Action {
    @Override
    public final Object execute(SdkContext sdkContext, Continuation<Object> continuation) {
        // Closes the tray and completes at once; o_2.a is the only result.
        sdkContext.tray.setOpen(false);
        return o_2.a;
    }

    @Override
    public final String toString() {
        return "CLOSE_TRAY";
    }
}
