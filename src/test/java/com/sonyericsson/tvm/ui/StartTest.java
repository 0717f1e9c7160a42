/*
 * On a first start, the app must reach unfocus mode with a blurred FocusView and standby entered.
 * ChannelHost must hold ten placeholder channels titled Reminder, and the channel at index 0 of
 * the view's host must change over time. Timing is measured from just before Phone.start(): the
 * first change must take at least 3000 ms, the next at least 3500 ms more.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.ui.item.Channel;
import com.sonyericsson.tvm.ui.item.ChannelHost;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J1: a first start shows ten blurred "Reminder" placeholders in unfocus mode, rotating. */
public class StartTest {

    @Test
    public void firstStartShowsBlurredPlaceholdersThatRotate() throws Exception {
        long started = System.currentTimeMillis();
        MobileTVMIDlet midlet = Phone.start();
        FocusView view = Phone.waitFor(FocusView.class);
        // Both conditions are awaited together: the view's blur flag and the homescreen stub's
        // printed standby line.
        Phone.waitUntil("blurred", () -> view.isBlur && Phone.printed().contains("Homescreen: standby entered"));
        assertEquals(MobileTVMIDlet.UNFOCUS_MODE, midlet.mode);

        Channel[] channels = ChannelHost.getInstance().getChannels();
        assertEquals(10, channels.length);
        for (Channel c : channels) {
            assertEquals("Reminder", c.title);
        }
        Image screen = Image.createImage(view.getWidth(), view.getHeight());
        view.paint(screen.getGraphics());
        int[] neighbour = new int[1];
        // Samples one pixel 60 px right of centre at y 40 and requires it to differ from plain
        // grey 0x909090. The 0xFFFFFF mask drops alpha, so an opaque 0xFF909090 would count as
        // equal and fail.
        screen.getRGB(neighbour, 0, 1, view.getWidth() / 2 + 60, 40, 1, 1);
        assertNotEquals("the placeholder's own grey is blurred", 0x909090, neighbour[0] & 0xFFFFFF);

        // Rotation is tracked by identity: the host's index-0 slot must hold the very objects
        // channels[1], then channels[2].
        assertSame(channels[0], view.host.getChannel(0));
        Phone.waitUntil("one rotation", () -> view.host.getChannel(0) == channels[1]);
        long firstTurn = System.currentTimeMillis() - started;
        Phone.waitUntil("the next rotation", () -> view.host.getChannel(0) == channels[2]);
        long secondTurn = System.currentTimeMillis() - started;
        assertTrue("first turn after about 3 s: " + firstTurn, firstTurn >= 3000);
        // 3500 ms rather than 4000 leaves 500 ms of slack on the roughly 4 s period named in the
        // message.
        assertTrue("then every 4 s: " + (secondTurn - firstTurn), secondTurn - firstTurn >= 3500);
        // The running MIDlet must still be the instance start() returned.
        assertSame(midlet, Phone.midlet());
    }
}
