package com.calreren.sdk.infra;

/**
 * What the pause and exit actions ask of the app: leave for the home screen, or close the main activity.
 */
public interface AppDelegate {
    void exitToHomeScreen();

    void finishMainActivity();
}
