/*
 * Action that registers the current scene with the brightness tracker and marks that the tracker
 * has boxes; with no current scene it does nothing and still returns Unit.
 */
package com.calreren.sdk.actiondata;

import com.calreren.sdk.box.JGOScene;
import com.calreren.sdk.ui.ActiveBoxTracker;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class MaximizeBrightnessAction implements Action {
    @Override
    public final Object execute(SdkContext sdkContext, Continuation continuation) {
        JGOScene sceneOrNull = sdkContext.getSceneRoot().getCurrentScene();
        if (sceneOrNull != null) {
            ActiveBoxTracker activeBoxTracker = sdkContext.getBrightness();
            activeBoxTracker.getBoxes().add(sceneOrNull);
            // The flag is set after the add, and to TRUE even if the scene was already in the
            // collection.
            activeBoxTracker.getHasBoxes().setValue(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final String toString() {
        return "MAXIMIZE_BRIGHTNESS";
    }
}
