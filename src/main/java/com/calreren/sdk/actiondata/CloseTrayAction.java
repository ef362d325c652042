package com.calreren.sdk.actiondata;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class CloseTrayAction implements Action {
    @Override
    public final Object execute(SdkContext sdkContext, Continuation continuation) {
        // Closes the tray and completes at once; Unit.INSTANCE is the only result.
        sdkContext.getTray().setVisible(false);
        return Unit.INSTANCE;
    }

    @Override
    public final String toString() {
        return "CLOSE_TRAY";
    }
}
