/*
 * Shows a one-line message with a single command button and returns to the midlet's screen when
 * the button is pressed or after a timeout. On showing, showNotify starts a CancelThread that
 * sleeps for the timeout and then calls midlet.show(). hideNotify and the button both interrupt
 * that thread so it cannot switch screens later. The timeout is given in seconds, and zero or less
 * starts no thread, so the dialog waits for the button.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.tvm.log.Log;
import com.sonyericsson.tvm.ui.IBaseMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MessageDialog extends AbstractDialog implements CommandListener {
    private CancelThread cancelThread;

    private long timeout;

    private Command okCommand;

    protected IBaseMIDlet midlet;

    public MessageDialog(String message, IBaseMIDlet midlet, String buttonLabel, int timeout) {
        setMessage(message);
        this.midlet = midlet;
        setTimeout(timeout);
        init();
        okCommand = new Command(buttonLabel, Command.SCREEN, 0);
        addCommand(okCommand);
        setCommandListener(this);
    }

    public MessageDialog(String message, IBaseMIDlet midlet, int timeout) {
        this(message, midlet, "OK", timeout);
    }

    protected void showNotify() {
        cancelThread = null;
        // A fresh thread for each showing, since a Thread can be started only once.
        if (timeout > 0) {
            cancelThread = new CancelThread(this);
            cancelThread.start();
            Log.info("success message dialog starting!");
        }

        super.showNotify();
    }

    protected void hideNotify() {
        if (cancelThread != null)
        {
            cancelThread.interrupt();
            cancelThread = null;
        }
    }

    private static final class CancelThread extends Thread {
        final MessageDialog dialog;

        private CancelThread(MessageDialog dialog) {
            this.dialog = dialog;
        }

        public void run() {
            try {
                // An interrupt during the sleep jumps to the catch, so midlet.show() is skipped.
                Thread.sleep(dialog.timeout);
                dialog.midlet.show();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    public void commandAction(Command c, Displayable d) {
        if (okCommand.equals(c)) {
            // Stops the pending timeout so the screen is not switched a second time after this
            // show.
            if (cancelThread != null) {
                cancelThread.interrupt();
                cancelThread = null;
            }

            midlet.show();
        }

    }

    public void setTimeout(int timeout) {
        // Seconds to milliseconds, e.g. 5 gives 5000; the new value is used at the next
        // showNotify.
        this.timeout = timeout * 1000;
    }

}
