/*
 * Stand-in for Nokia's UI API (com.nokia.mid.sound), which no package registry serves.
 * There is no audio device here: a Sound only keeps its state, playing (0) from play()
 * until stop(), stopped (1) otherwise, as Nokia's SOUND_PLAYING and SOUND_STOPPED.
 */
package com.nokia.mid.sound;

public class Sound
{
    private static final int PLAYING = 0;
    private static final int STOPPED = 1;
    private int state;

    public Sound(final byte[] data, final int type) {
        this.state = STOPPED;
    }

    public void play(final int loop) {
        this.state = PLAYING;
    }

    public void stop() {
        this.state = STOPPED;
    }

    public int getState() {
        return this.state;
    }
}
