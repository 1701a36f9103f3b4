package com.talrato.moment.widget.videoview;

/**
 * What the older feed list asks of a feed player view: start, stop, pause and resume it, and
 * whether it is playing or paused.
 */
public interface VideoPlayer {
    void start();

    void stop();

    void pause();

    void resume();

    boolean isPlaying();

    boolean isPaused();
}
