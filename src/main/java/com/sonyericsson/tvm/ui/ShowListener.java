/*
 * Callback that receives a canvas; the MIDlet implements it.
 */
package com.sonyericsson.tvm.ui;

public interface ShowListener {
	void handle(AbstractHomescreenCanvas canvas);
}
