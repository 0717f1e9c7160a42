/*
 * Hide must set HIDE_MODE, cancel the view's refreshTask and leave "Homescreen: standby entered"
 * as the last printed line. Key 2 must then restore focus mode on the same FocusView, with a new
 * refresh task and sharp icons.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J9: Hide sends the app to the background and the homescreen to standby; key 2 brings it back. */
public class HideTest {

    @Test
    public void hideEntersStandbyAndKeyTwoFocusesAgain() throws Exception {
        MobileTVMIDlet midlet = Phone.start();
        FocusView view = Phone.focus();
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);
        Phone.command("Hide");
        Phone.assertMode(MobileTVMIDlet.HIDE_MODE);
        // endsWith requires standby to be the last line printed, not just one printed at some
        // point.
        Phone.waitUntil("standby", () -> Phone.printed().endsWith("Homescreen: standby entered" + System.lineSeparator()));
        assertNull("no repaints while hidden", Phone.get(view, "refreshTask"));

        midlet.keyPressed(2);
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);
        Phone.waitFor(FocusView.class);
        assertNotNull(Phone.get(view, "refreshTask"));
        assertTrue(!view.isBlur);
    }
}
