/*
 * Canvas that tells its registered ShowListener each time it is shown, passing itself, after the
 * normal showNotify handling.
 */
package com.sonyericsson.tvm.ui;

import javax.microedition.lcdui.Canvas;

public abstract class AbstractHomescreenCanvas extends Canvas {
    private ShowListener listener;

    protected void showNotify() {
        super.showNotify();
        if (listener != null) {
            listener.handle(this);
        }
    }

    public void setShowListener(ShowListener listener) {
        this.listener = listener;
    }
}
