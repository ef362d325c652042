/*
 * Action that asks the app delegate to finish the main activity, then completes at once with Unit
 * as its result.
 */
package com.calreren.sdk.actiondata;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class ExitAction implements Action {
    @Override
    public final Object execute(SdkContext sdkContext, Continuation continuation) {
        sdkContext.getAppDelegate().finishMainActivity();
        return Unit.INSTANCE;
    }

    @Override
    public final String toString() {
        return "EXIT";
    }
}
