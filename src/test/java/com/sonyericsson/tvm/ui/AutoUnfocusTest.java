/*
 * Checks that focus drops after 18 s without a key, counted from the last key. Sleeping 8 s before
 * RIGHT proves the count restarts on a key. An unfocus counted from focusing would come about 10 s
 * after the key and fail the quiet >= 18000 check. Afterwards the view must be blurred and
 * rotateTask set again.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J4: 18 s without a key or a command drops focus back to the rotating, blurred view. */
public class AutoUnfocusTest {

    @Test
    public void eighteenQuietSecondsAfterTheLastKeyUnfocus() throws Exception {
        MobileTVMIDlet midlet = Phone.start();
        FocusView view = Phone.focus();
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);
        Thread.sleep(8000);
        Phone.key(Phone.RIGHT);
        long lastKey = System.currentTimeMillis();

        Phone.waitUntil("unfocus", () -> midlet.mode == MobileTVMIDlet.UNFOCUS_MODE);
        long quiet = System.currentTimeMillis() - lastKey;
        assertTrue("quiet for " + quiet + " ms", quiet >= 18000);
        assertTrue(view.isBlur);
        assertNotNull("rotating again", Phone.get(midlet, "rotateTask"));
    }
}
