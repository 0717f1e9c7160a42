/*
 * Warns that data charges may apply and offers two choices, keep reminding or stop, before running
 * an action passed in as a ReminderCallback. The no-remind flag is read from RecordManager when
 * the box is built. show runs the callback at once when that flag is set and otherwise displays
 * the selection list. Select records the choice, saving it only when the user picks not to be
 * reminded, and runs the callback; Back returns to the parent screen without running it.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.IBaseMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ReminderBox extends SelectionDialog implements CommandListener {

    IBaseMIDlet parent;

    private Command exitReminderAction;

    protected boolean noRemind;

    private static final String[] REMIND_DESC = new String[] {
            "Data transmission", "charges may apply.", "Please contact your op-", "erator for support."
            };

    public ReminderBox(Display display, IBaseMIDlet parent) {
        super(display, REMIND_DESC, "Remind next time", "Don't remind any more");
        this.parent = parent;
        noRemind = RecordManager.getNoRemind();

        exitReminderAction = new Command("Back", Command.BACK, 0);
        addCommand(exitReminderAction);
        setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable d) {

        if (selectReminderAction.equals(c)) {
            if (menuIdx == REMIND_AGAIN) {
                // Only the in-memory flag changes; the stored choice is written only for the
                // no-remind option.
                noRemind = false;
            } else if (menuIdx == NO_REMIND) {
                noRemind = true;
                RecordManager.setNoRemind(noRemind);
            }
            
            // Runs the callback that the last show call stored.
            callback.call();
        } else if (exitReminderAction.equals(c)) {
            parent.show();
        }
    }

    /**
     * Shows the reminder dialog, unless the user chose not to be reminded any more;
     * in that case the callback is called at once.
     */
    public void show(ReminderCallback callback) {
        
        // A null callback shows nothing and runs nothing.
        if(callback == null){
            return;
        }
        if (noRemind) {
            callback.call();
            // immediately send
        } else {
            this.callback = callback;
            super.show(callback);
        }
    }
}
