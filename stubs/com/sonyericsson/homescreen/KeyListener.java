/*
 * Stand-in for the phone's homescreen API: receives the homescreen keys.
 */
package com.sonyericsson.homescreen;

public interface KeyListener {

    void keyPressed(int key);
}
