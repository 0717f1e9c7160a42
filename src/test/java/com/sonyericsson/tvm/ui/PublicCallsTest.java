/*
 * Calls three entry points directly rather than through a screen: the stub TV service's
 * sendMessage, the overview parser against the local test server, and the scrolling text dialog.
 * The phone is started once for the whole class, and every test shares that running instance and
 * its server. The dialog test compares pixel snapshots from screen() taken before and after a DOWN
 * key. With the longer text the picture must change, and with the shorter text it must stay the
 * same.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.starhub.protocol.OverviewHandler;
import com.sonyericsson.starhub.protocol.bean.ViewChannel;
import com.sonyericsson.tvm.mitv.MiTVStubImpl;
import com.sonyericsson.tvm.ui.textbox.TextMessageDialog;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** J12: the public calls that no screen reaches. */
public class PublicCallsTest {

    /**
     * Runs once before any test, so all tests reuse one started phone. Waiting for FocusView makes
     * sure the first screen is up before a test touches the display or the server.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitFor(FocusView.class);
    }

    @Test
    public void sendMessageTextsLivetvTo1234() throws Exception {
        assertTrue(MiTVStubImpl.getInstance(null).sendMessage());
        assertTrue(Phone.printed().contains("SMS: to sms://1234: livetv"));
    }

    @Test
    public void overviewHandlerParsesTheOverview() throws Exception {
        OverviewHandler handler = new OverviewHandler();
        // The URL points at the stub server's own port and asks for the one-hour window from 10:00
        // to 11:00 for NewsNow. The single channel expected back has a published end of 12:00,
        // past that window.
        ViewChannel[] channels = handler.getViewChannelList("http://127.0.0.1:" + Phone.server.getPort()
                + "/MiTV/overview.do?startDateTime=2026-12-17T10:00:00&endDateTime=2026-12-17T11:00:00&channelId=NewsNow");
        // The int statusCode and the String returnCode are both checked before any channel field.
        assertEquals(0, handler.statusCode);
        assertEquals("0", handler.returnCode);
        assertEquals(1, channels.length);
        assertEquals("NewsNow", channels[0].id);
        assertEquals("Market Watch", channels[0].title);
        assertEquals("NewsNow-20261217090000", channels[0].programId);
        assertEquals("2026-12-17T12:00:00", channels[0].publishedEndTime);
    }

    @Test
    public void textMessageDialogScrollsPastEightLines() throws Exception {
        // Twelve repeats of the 24-character sentence give 288 characters, while the eight repeats
        // below give 192. The test expects only the longer text to scroll.
        TextMessageDialog dialog = open(repeat("Twenty-four characters. ", 12));
        int[] before = screen(dialog);
        Phone.key(Phone.DOWN);
        // The check goes through waitUntil rather than being made once, because the key's effect
        // on the painted pixels need not be immediate.
        Phone.waitUntil("a scroll", () -> !Arrays.equals(before, screen(dialog)));

        TextMessageDialog shortText = open(repeat("Twenty-four characters. ", 8));
        int[] still = screen(shortText);
        Phone.key(Phone.DOWN);
        // With no change to wait for, a fixed 300 ms pause gives the key time to act before
        // identical pixels are required.
        Thread.sleep(300);
        assertArrayEquals(still, screen(shortText));
    }

    /**
     * Builds a fresh dialog, shows it on the app's display and returns only once it is the current
     * screen, so keys sent afterwards reach it.
     */
    private static TextMessageDialog open(String content) throws Exception {
        TextMessageDialog dialog = new TextMessageDialog();
        dialog.setTitle("Terms");
        dialog.setContent(content);
        dialog.show(Phone.display().getDisplay());
        Phone.waitUntil("the dialog", () -> Phone.current() == dialog);
        return dialog;
    }

    /**
     * Paints the dialog off-screen into an image of its own size and returns its ARGB pixels row
     * by row, width times height ints. Comparing two such arrays detects any visible change, such
     * as a scroll.
     */
    private static int[] screen(TextMessageDialog dialog) {
        Image image = Image.createImage(dialog.getWidth(), dialog.getHeight());
        dialog.paint(image.getGraphics());
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    private static String repeat(String text, int times) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < times; i++) {
            b.append(text);
        }
        return b.toString();
    }
}
