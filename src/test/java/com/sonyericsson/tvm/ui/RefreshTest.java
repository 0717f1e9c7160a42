/*
 * Runs a full Refresh from focus mode against the stub server and checks several results. The
 * request log must be in the right order, the stored channels and logos must match, the success
 * message must stay about five seconds, and no upgrade may be stored. The same channel checks run
 * again after a restart. assertChannels reads ChannelHost each time and compares against the six
 * TITLES.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.item.Channel;
import com.sonyericsson.tvm.ui.item.ChannelHost;
import com.sonyericsson.tvm.ui.textbox.ProgressMsgDlg;

import java.util.List;

import org.junit.Test;

/** J6: Refresh loads the channel list and the logos, stores them and shows them. */
public class RefreshTest {
    /**
     * The expected order of titles after the refresh; the assertion message names a Playlist
     * channel that must not be among them.
     */
    private static final String[] TITLES = { "NewsNow", "Sports1", "Movies24", "KidsZone", "MusicBox", "Preview" };

    @Test
    public void refreshStoresAndShowsTheServersChannels() throws Exception {
        Phone.start();
        Phone.focus();
        Phone.command("Refresh");
        Phone.remindNextTime();
        Phone.waitFor(ProgressMsgDlg.class);
        Phone.waitForMessage("Refresh successful.");
        // The time is taken once the success message appears. The later check therefore measures
        // how long the message stays before FocusView returns, and 4500 ms leaves margin below the
        // 5 s named.
        long shown = System.currentTimeMillis();

        List<String> requests = Phone.server.requests;
        // The getmsisdn request must appear earlier in the server's request log than the channel
        // list request.
        assertTrue(requests.indexOf("/se/getmsisdn.php") < requests.indexOf("/MiTV/channelList.do"));
        assertTrue(requests.contains("/logos/MusicBox.png"));
        assertChannels(ChannelHost.getInstance().getChannels());
        Phone.waitFor(FocusView.class);
        assertTrue("the result stays 5 s", System.currentTimeMillis() - shown >= 4500);
        assertFalse("up to date: no upgrade stored", RecordManager.updateAvailable());

        // Repeating the channel checks after a restart shows the list is kept across starts, not
        // only in memory.
        Phone.restart();
        Phone.waitFor(FocusView.class);
        assertChannels(ChannelHost.getInstance().getChannels());
    }

    private static void assertChannels(Channel[] channels) {
        String[] titles = new String[channels.length];
        for (int i = 0; i < channels.length; i++) {
            titles[i] = channels[i].title;
        }
        assertArrayEquals("no Playlist channel", TITLES, titles);
        assertEquals("Headlines every hour, ", channels[0].desc[0]);
        assertFalse("a paid channel not subscribed", channels[1].accessAllowed);
        assertTrue(channels[3].accessAllowed);
        // Movies24's focus icon must be 74 wide and its plain icon 28 high once the logos are
        // loaded.
        assertEquals(74, channels[2].focusIcon.getWidth());
        assertEquals(28, channels[2].icon.getHeight());
        int[] rgb = new int[1];
        // Samples the pixel at (37, 28) of NewsNow's focus icon. Red must exceed 0xA0 and blue
        // stay under 0x60. For example, 0xFFD02020 passes with red 0xD0 and blue 0x20, while grey
        // 0x909090 fails both tests.
        channels[0].focusIcon.getRGB(rgb, 0, 1, 37, 28, 1, 1);
        assertTrue("the logo's red, not the placeholder's grey", ((rgb[0] >> 16) & 0xFF) > 0xA0 && (rgb[0] & 0xFF) < 0x60);
    }
}
