/*
 * Stand-in for the phone's homescreen (a part of the host, served by no registry). It prints the
 * standby state when it changes. A homescreen key can be pressed no other way here, so when the
 * JVM has a console a daemon thread reads lines from the terminal and hands each number typed to
 * the listeners: typing 2 and Enter presses the homescreen key 2.
 */
package com.sonyericsson.homescreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Homescreen implements Runnable {

    private final Vector listeners = new Vector();

    private Boolean standby;

    Homescreen() {
        if (System.console() != null) {
            Thread reader = new Thread(this, "homescreen keys");
            reader.setDaemon(true);
            reader.start();
        }
    }

    public void setKey(int key, Image image) {
    }

    public void setStandbyInformation(boolean show) {
    }

    public void setTransparent(boolean transparent) {
    }

    public void addKeyListener(KeyListener listener) {
        listeners.addElement(listener);
    }

    public void enterStandby() {
        setStandby(true);
    }

    public void leaveStandby() {
        setStandby(false);
    }

    private synchronized void setStandby(boolean on) {
        if (standby == null || standby.booleanValue() != on) {
            standby = Boolean.valueOf(on);
            System.out.println(on ? "Homescreen: standby entered" : "Homescreen: standby left");
        }
    }

    public void run() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null;) {
                try {
                    int key = Integer.parseInt(line.trim());
                    for (int i = 0; i < listeners.size(); i++) {
                        ((KeyListener) listeners.elementAt(i)).keyPressed(key);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Homescreen: type a key number, for example 2");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
