/*
 * Covers each outcome of View in one run. It fails to connect before any refresh and plays NewsNow
 * and Preview through the streaming player. Sports1 gives a subscription offer that is first
 * cancelled, then accepted into a failure, and KidsZone prints a URL message. view() pairs every
 * View command with remindNextTime.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.starhub.protocol.bean.SubInfo;
import com.sonyericsson.tvm.ui.item.ChannelHost;
import com.sonyericsson.tvm.ui.textbox.PendingDialog;
import com.sonyericsson.tvm.ui.textbox.SubscribeInfoDialog;

import org.junit.Test;

/** J7: View plays the centre channel, or offers its subscription, or says it failed. */
public class ViewTest {

    @Test
    public void viewPlaysStreamsOffersSubscriptionsAndReportsFailures() throws Exception {
        Phone.start();
        Phone.focus();
        Phone.command("View");
        Phone.remindNextTime();
        Phone.waitFor(PendingDialog.class);
        Phone.waitForMessage("Failed to connect.");
        Phone.command("OK");

        Phone.focusAndRefresh();
        // For the player, the http scheme is replaced by rtsp while the host, port and /live/ path
        // stay; the KidsZone message below keeps plain http.
        String live = "http://127.0.0.1:" + Phone.server.getPort() + "/live/";
        view();
        Phone.waitForPrinted("Registry: invoke com.sonyericsson.streaming.player open " + live.replace("http", "rtsp") + "NewsNow");
        Phone.waitFor(FocusView.class);

        Phone.browseTo("Preview");
        view();
        Phone.waitForPrinted("open " + live.replace("http", "rtsp") + "Preview");
        // Preview plays only after a subscriptionInfo request. The allowed check reads
        // getChannel(0), so it relies on the browsed-to channel sitting at index 0.
        assertTrue(Phone.server.requests.contains("/MiTV/subscriptionInfo.do"));
        assertTrue("marked allowed", ChannelHost.getInstance().getChannel(0).accessAllowed);

        Phone.browseTo("Sports1");
        view();
        // The dialog's info value is fetched by name through Phone.get and cast to SubInfo; the
        // offer must carry subId SPORTS-DAY.
        SubInfo offer = (SubInfo) Phone.get(Phone.waitFor(SubscribeInfoDialog.class), "info");
        assertEquals("SPORTS-DAY", offer.subId);
        Phone.command("Cancel");
        Phone.waitFor(FocusView.class);
        // After Cancel the same channel offers again, so cancelling leaves it not allowed. OK then
        // ends in "Failed to subscribe."
        view();
        Phone.waitFor(SubscribeInfoDialog.class);
        Phone.command("OK");
        Phone.waitForMessage("Failed to subscribe.");
        Phone.command("OK");

        Phone.browseTo("KidsZone");
        view();
        // KidsZone does not open the player; a message ending with its plain http URL is printed
        // instead.
        Phone.waitForPrinted("the following URL: " + live + "KidsZone");
    }

    /**
     * Every View is followed by remindNextTime, so each network step passes the data-charges
     * reminder in the same way.
     */
    static void view() throws Exception {
        Phone.command("View");
        Phone.remindNextTime();
    }
}
