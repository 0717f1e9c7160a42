/*
 * Takes the data-charges reminder through three answers in one run. Back returns to focus mode,
 * and remind-next-time lets the job run but keeps the no-remind flag false. Selecting item 1
 * stores the flag as true. After a restart, View goes straight to its failure with no reminder
 * step.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.textbox.ReminderBox;

import org.junit.Test;

/** J5: the data-charges reminder before a network job; "Don't remind any more" is stored. */
public class ReminderTest {

    @Test
    public void remindNextTimeGoesOnDontRemindIsStoredAndBackReturns() throws Exception {
        Phone.start();
        Phone.focus();

        Phone.command("Refresh");
        Phone.waitFor(ReminderBox.class);
        Phone.command("Back");
        Phone.waitFor(FocusView.class);
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);

        Phone.command("View");
        Phone.remindNextTime();
        Phone.waitForMessage("Failed to connect.");
        Phone.command("OK");
        Phone.waitFor(FocusView.class);
        assertFalse(RecordManager.getNoRemind());

        Phone.command("Program Guide");
        Phone.waitFor(ReminderBox.class);
        // Item 1 of the ReminderBox is the choice that sets the no-remind flag, as the getNoRemind
        // check after it shows.
        Phone.select(1);
        Phone.waitForMessage("Failed to get Guide!");
        assertTrue(RecordManager.getNoRemind());
        // Writing true a second time must still read back true, so a repeated write does not lose
        // the flag.
        RecordManager.setNoRemind(true);
        assertTrue("stored again, still found", RecordManager.getNoRemind());
        Phone.command("OK");

        // The restarted instance receives key 2 before FocusView is awaited. View is then sent
        // with no remindNextTime step, so the stored flag must keep the reminder away.
        Phone.restart().keyPressed(2);
        Phone.waitFor(FocusView.class);
        Phone.command("View");
        Phone.waitForMessage("Failed to connect.");
    }
}
