/*
 * Stand-in for the phone's Nokia UI classes (com.nokia.mid.ui), which no registry serves: a plain
 * MIDP Canvas that puts itself in full-screen mode, so the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand does not throw here.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
