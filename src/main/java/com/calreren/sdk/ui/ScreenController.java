/*
 * Controls a screen's theme, interactivity, visibility and content, resets it, and accepts
 * OverlayState listeners.
 */
package com.calreren.sdk.ui;

public interface ScreenController {
    kotlin.Unit applyTheme(ThemeConfig config);

    void setInteractive(boolean complete);

    void setVisible(boolean visible);

    void reset();

    void setContent(TraySceneViewModel traySceneVM);

    void addListener(OverlayStateHolder.OverlayState listener);
}
