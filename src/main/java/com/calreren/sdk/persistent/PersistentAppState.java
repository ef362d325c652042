/*
 * Declares the persisted app-level state: session key, device and connection facts, a scene stack,
 * start, home and return targets, app ids, system bar themes, retry and long-poll values and the
 * original brightness.
 */
package com.calreren.sdk.persistent;

import com.calreren.sdk.box.JGOContentId;
import com.calreren.sdk.box.JGOSceneId;
import com.calreren.sdk.ui.SystemBarTheme;

public interface PersistentAppState {
    void setSessionKey(String sessionKey);

    String getMacAddress();

    void clearSession();

    boolean isWasConnected();

    String getPlayerId();

    void setPushToken(String token);

    void resetStack();

    void pushScene(JGOSceneId id, JGOContentId contentId, String smsKeyword);

    void setScene(JGOSceneId id);

    void setForceUpgrade(boolean forceUpgrade);

    boolean hasScene(JGOSceneId id, JGOContentId contentId);

    boolean hasSeenContent(JGOSceneId id, JGOContentId contentId);

    void setVersionInstalled(int version);

    void setAppId(String appId);

    void removeScene(JGOSceneId sceneId);

    long getLastConnectedTime();

    int getRetryCount();

    void setStatusBarTheme(SystemBarTheme theme);

    void setNavBarTheme(SystemBarTheme theme);

    String getContentProperty();

    /**
     * Start, home and return targets each come as a scene id and content id pair, but only start
     * and home content have setters in this interface.
     */
    JGOSceneId getStartScene();
    JGOContentId getStartContent();
    JGOSceneId getHomeScene();
    JGOContentId getHomeContent();
    JGOSceneId getReturnScene();
    JGOContentId getReturnContent();
    String getAppId();
    String getOverrideAppId();
    SystemBarTheme getStatusBarTheme();
    SystemBarTheme getNavBarTheme();

    void setStartContent(JGOContentId contentId);

    void setHomeContent(JGOContentId contentId);

    int getLongPollDelay();

    /**
     * Returns a boxed Integer, so the result may be null, unlike int getters such as
     * getLongPollDelay.
     */
    Integer getOriginalBrightness();
}
