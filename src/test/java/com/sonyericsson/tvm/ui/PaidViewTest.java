package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.ui.textbox.SubscribeInfoDialog;

import org.junit.Test;

import stubserver.StubServer;

/** J7 with billing set to paid by this test: OK subscribes and the channel's stream plays. */
public class PaidViewTest {

    @Test
    public void okSubscribesAndPlays() throws Exception {
        Phone.start(new StubServer(0, "6590000001", "1.0.0", (msisdn, subscriptionId) -> true));
        Phone.waitFor(FocusView.class);
        Phone.focusAndRefresh();
        Phone.browseTo("Movies24");
        ViewTest.view();
        Phone.waitFor(SubscribeInfoDialog.class);
        Phone.command("OK");
        Phone.waitForPrinted("/live/Movies24");
        assertTrue(Phone.server.requests.contains("/MiTV/subscribe.do"));
        Phone.waitFor(FocusView.class);
    }
}
