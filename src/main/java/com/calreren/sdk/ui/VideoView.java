/*
 * A View2 for video playback, with source, gravity, looping, autoplay, controls and volume setters
 * and play and stop calls.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOImageGravity;

public interface VideoView extends View2 {
    void setLooping(boolean looping);

    void setControlsVisible(boolean showControls);

    void setVolume(float volume);

    void setAutoplay(boolean autoplay);

    void play();

    void stop();

    void setSource(String videoSrc);

    void setGravity(JGOImageGravity videoGravity);
}
