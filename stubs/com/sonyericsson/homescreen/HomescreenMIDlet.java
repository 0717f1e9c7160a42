/*
 * Stand-in for the phone's homescreen API (a part of the host, served by no registry): a MIDlet
 * that owns one Homescreen.
 */
package com.sonyericsson.homescreen;

import javax.microedition.midlet.MIDlet;

public abstract class HomescreenMIDlet extends MIDlet {

    private final Homescreen homescreen = new Homescreen();

    public Homescreen getHomescreen() {
        return homescreen;
    }
}
