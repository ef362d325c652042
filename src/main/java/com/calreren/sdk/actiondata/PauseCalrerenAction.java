/*
 * Action that sends the app to the home screen, then publishes a "jgo_pause" event with no payload
 * on the SDK event queue, and completes with Unit.
 */
package com.calreren.sdk.actiondata;

import com.calreren.sdk.JGOSDKEvent;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class PauseCalrerenAction implements Action {
    @Override
    public final Object execute(SdkContext sdkContext, Continuation continuation) {
        sdkContext.getAppDelegate().exitToHomeScreen();
        sdkContext.getSdkEvents().getEventQueue().publish(new JGOSDKEvent("jgo_pause", null));
        return Unit.INSTANCE;
    }

    @Override
    public final String toString() {
        return "PAUSE_CALREREN";
    }
}
