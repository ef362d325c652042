package com.calreren.sdk.infra;

import com.calreren.sdk.api.JGOAppCycleListener;

/**
 * Gives an empty body for each app lifecycle callback listed here, so a subclass overrides only
 * the events it handles. It is declared abstract, so it is only used through such subclasses.
 */
public abstract class AppCycleAdapter implements JGOAppCycleListener {
    @Override
    public void onAppStarted() {
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onViewStarted() {
    }

    @Override
    public void onViewResumed() {
    }

    @Override
    public void onContentResumed() {
    }

    @Override
    public void onViewPaused() {
    }

    @Override
    public void onViewStopped() {
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onAllViewsStopped() {
    }

    @Override
    public void onClearAppData() {
    }
}
