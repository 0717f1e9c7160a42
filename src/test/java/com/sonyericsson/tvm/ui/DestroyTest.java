/*
 * Checks that the host's destroyApp(false) is refused with MIDletStateChangeException. After the
 * refusal, the MIDlet must enter unfocus mode with a blurred carousel, flag its pending dialog as
 * cancelled and set UpdateManager's cancel flag. A refresh first brings it into focus mode with
 * the channels loaded.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sonyericsson.tvm.ui.textbox.PendingDialog;
import com.sonyericsson.tvm.update.UpdateManager;

import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J11: the host's conditional exit is refused; the app drops back to unfocus. */
public class DestroyTest {

    @Test
    public void conditionalExitIsRefusedAndCancelsWork() throws Exception {
        MobileTVMIDlet midlet = Phone.start();
        Phone.focusAndRefresh();
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);
        try {
            MIDletBridge.getMIDletAccess().destroyApp(false);
            fail("conditional exit accepted");
        } catch (MIDletStateChangeException refused) {
            // the MIDlet keeps running
        }
        // These checks run only after the refusal, so the mode change and both cancel flags must
        // follow from that refused call.
        Phone.assertMode(MobileTVMIDlet.UNFOCUS_MODE);
        assertTrue(Phone.waitFor(FocusView.class).isBlur);
        assertTrue(((PendingDialog) Phone.get(midlet, "pending")).isCancel);
        assertTrue(UpdateManager.getInstance().cancel);
    }
}
