/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves.
 * A FullCanvas is a Canvas that covers the whole screen; MIDP 2's full screen mode
 * does that in MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here; Nokia's FullCanvas throws IllegalStateException on addCommand.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
