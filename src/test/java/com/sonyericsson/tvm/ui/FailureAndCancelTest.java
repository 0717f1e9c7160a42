/*
 * Phone.start(port) makes the held Fixture the http proxy, so every request hangs until release.
 * Cancel on the progress dialog and on the pending dialog must each return to the carousel. Once
 * the server is released, the held requests close unanswered.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;

import com.sonyericsson.tvm.ui.item.ChannelHost;
import com.sonyericsson.tvm.ui.textbox.PendingDialog;
import com.sonyericsson.tvm.ui.textbox.ProgressMsgDlg;

import org.junit.Test;

/** Cancel on the progress and pending dialogs, and a refresh that fails. */
public class FailureAndCancelTest {

    @Test
    public void cancelledWorkShowsNoFailureAndAFailedRefreshSaysSo() throws Exception {
        Fixture server = new Fixture();
        server.hold();
        Phone.start(server.port());
        Phone.focus();

        Phone.command("Refresh");
        Phone.remindNextTime();
        Phone.waitFor(ProgressMsgDlg.class);
        Phone.command("Cancel");
        Phone.waitFor(FocusView.class);

        Phone.command("View");
        Phone.remindNextTime();
        Phone.waitFor(PendingDialog.class);
        Phone.command("Cancel");
        Phone.waitFor(FocusView.class);

        server.release();
        // Gives the dropped requests time to fail. The carousel must still be on screen with
        // "Reminder" in the centre, so no failure message may appear for cancelled work.
        Thread.sleep(1500);
        assertEquals(FocusView.class, Phone.current().getClass());
        assertEquals("Reminder", ChannelHost.getInstance().getChannel(0).title);

        // The body is now empty, so this refresh gets an answer with no content and must report
        // failure.
        Phone.command("Refresh");
        Phone.remindNextTime();
        Phone.waitForMessage("Failed to refresh.");
    }
}
