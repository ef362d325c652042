/*
 * Plays sounds by id and name, with stop, pause, resume, volume control and teardown.
 */
package com.calreren.sdk.infra;

public interface AudioPlayer {
    void play(int id, String name);

    void stop();

    void pause();

    void resume();

    void destroy();

    void setVolume(float volume);
}
