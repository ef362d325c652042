/*
 * Three separate subjects, one each for scenes loaded, shown and removed. Each carries the
 * JGOScene concerned, so an observer subscribes only to the event it needs.
 */
package com.calreren.sdk.infra;

import com.calreren.sdk.box.JGOScene;
import com.calreren.sdk.util.ObservableSubject;

public final class SceneEvents {
    public final ObservableSubject<JGOScene> sceneLoaded = new ObservableSubject<JGOScene>();
    public final ObservableSubject<JGOScene> sceneShown = new ObservableSubject<JGOScene>();
    public final ObservableSubject<JGOScene> sceneRemoved = new ObservableSubject<JGOScene>();
}
