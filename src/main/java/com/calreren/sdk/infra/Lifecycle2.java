package com.calreren.sdk.infra;

/**
 * Start and stop callbacks only, with no pause or resume hooks here.
 */
public interface Lifecycle2 {
    void onStart();

    void onStop();
}
