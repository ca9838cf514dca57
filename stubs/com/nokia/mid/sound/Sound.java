/*
 * Stand-in for Nokia's UI API (com.nokia.mid.sound), which no package registry serves.
 * There is no audio device here: a Sound only keeps its state, SOUND_PLAYING from play()
 * until stop(), SOUND_STOPPED otherwise.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int FORMAT_WAV = 5;
    private int state;

    public Sound(final byte[] data, final int type) {
        this.state = SOUND_STOPPED;
    }

    /**
     * loop is ignored and the state stays playing until stop(), unlike Nokia's Sound, where it
     * stops when playback ends.
     */
    public void play(final int loop) {
        this.state = SOUND_PLAYING;
    }

    public void stop() {
        this.state = SOUND_STOPPED;
    }

    public int getState() {
        return this.state;
    }
}
