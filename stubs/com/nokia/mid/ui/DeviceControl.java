/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves.
 * DeviceControl drives the phone's backlight; the emulated phone has none.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void setLights(final int num, final int level) {
    }
}
