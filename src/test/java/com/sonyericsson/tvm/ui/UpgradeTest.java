/*
 * Starts the phone with a stub server built for this test and refreshes. It then waits until
 * RecordManager holds the JAD URL under /update/ on that server. Two restarts follow: choosing
 * item 1 keeps the offer stored, and choosing item 0 shows "Upgrading...", prints the install
 * request and clears the stored offer. The app ends in unfocus mode both times.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.textbox.ProgressMsgDlg;

import org.junit.Test;

import stubserver.StubServer;

/** J10: a Refresh finds a newer version; the next start offers the upgrade. */
public class UpgradeTest {

    @Test
    public void refreshStoresTheNewJadAndTheNextStartOffersIt() throws Exception {
        Phone.start(new StubServer(0, "6590000001", "1.1.0", StubServer.UNPAID));
        Phone.focusAndRefresh();
        // base ends with a dot, so base + "jad" and base + "jar" give the two file URLs compared
        // below.
        String base = "http://127.0.0.1:" + Phone.server.getPort() + "/update/MobileTV.";
        // The URL is awaited rather than read once, since it may be stored after focusAndRefresh
        // returns.
        Phone.waitUntil("the stored JAD URL", () -> (base + "jad").equals(RecordManager.getUpgradeUrl()));

        Phone.restart();
        Phone.select(1);
        Phone.waitFor(FocusView.class);
        Phone.assertMode(MobileTVMIDlet.UNFOCUS_MODE);
        assertTrue("offered again next time", RecordManager.updateAvailable());

        Phone.restart();
        Phone.select(0);
        assertEquals("Upgrading...", Phone.waitFor(ProgressMsgDlg.class).getLabel());
        // This is the line the ApplicationManager stub prints: the JAD URL, then the JAR URL,
        // separated by spaces.
        Phone.waitForPrinted("ApplicationManager: install " + base + "jad " + base + "jar");
        Phone.waitFor(FocusView.class);
        Phone.assertMode(MobileTVMIDlet.UNFOCUS_MODE);
        assertFalse(RecordManager.updateAvailable());
    }
}
