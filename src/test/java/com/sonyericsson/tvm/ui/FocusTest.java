/*
 * Checks the focused carousel. Key 2 stops rotation and shows sharp icons, arrows and the tip.
 * LEFT and RIGHT each slide one slot with the pressed arrow and wrap around the list. Pixels are
 * read by painting the view into an off-screen image. @Before presses key 2, so every test starts
 * in focus mode.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.ui.item.Channel;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J2 and J3: homescreen key 2 focuses the carousel; LEFT and RIGHT slide one step and wrap. */
public class FocusTest {
    private static FocusView view;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        view = Phone.waitFor(FocusView.class);
    }

    @Before
    public void focus() throws Exception {
        Phone.midlet().keyPressed(2);
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);
    }

    @Test
    public void keyTwoShowsSharpIconsArrowsAndTip() throws Exception {
        assertFalse(view.isBlur);
        assertNull("rotation stopped", Phone.get(Phone.midlet(), "rotateTask"));
        assertSame("the tip for three description lines", Images.TIPS03, Phone.get(view, "tip"));
        // centre + 60 is the right neighbour's icon centre, since channel slots are 60 apart at y
        // 40. Point (6, 40) lies on the left arrow.
        assertEquals(0x909090, pixel(view.getWidth() / 2 + 60, 40));
        assertEquals(0x404040, pixel(6, 40));
        assertEquals("Homescreen: standby left", lastStandbyLine());
    }

    @Test
    public void leftAndRightSlideOneStepShowingThePressedArrowAndWrap() throws Exception {
        Channel[] channels = view.host.getChannels();
        assertSame("focused before the first rotation", channels[0], view.host.getChannel(0));

        // The second LEFT comes while the first slide still runs, so it starts no new slide. The
        // arrow stays pressed until the key is released.
        Phone.display().keyPressed(Phone.LEFT);
        Phone.display().keyPressed(Phone.LEFT);
        Phone.waitUntil("the pressed left arrow", () -> pixel(6, 40) == 0x3070C0);
        // LEFT from the first channel wraps to the last one, channels[9].
        Phone.waitUntil("a slide to the last channel", () -> view.host.getChannel(0) == channels[9]);
        // Waits longer than a slide lasts, which is 30 ticks of 20 ms, to show the held key moved
        // only one step.
        Thread.sleep(800);
        assertSame("one step for a key held", channels[9], view.host.getChannel(0));
        Phone.display().keyReleased(Phone.LEFT);
        Phone.waitUntil("the left arrow released", () -> pixel(6, 40) == 0x404040);

        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("the pressed right arrow", () -> pixel(view.getWidth() - 6, 40) == 0x3070C0);
        Phone.waitUntil("a slide back to the first channel", () -> view.host.getChannel(0) == channels[0]);
        Phone.display().keyReleased(Phone.RIGHT);
        // key() presses and then releases RIGHT, so this slide starts from a released arrow.
        Phone.key(Phone.RIGHT);
        Phone.waitUntil("a slide to the second channel", () -> view.host.getChannel(0) == channels[1]);
        // Each finished slide resets xOffset to 0.
        assertEquals(0, view.xOffset);
    }

    /**
     * Uses a fresh image for each read and drops the alpha byte before comparing colours.
     */
    private static int pixel(int x, int y) {
        Image screen = Image.createImage(view.getWidth(), view.getHeight());
        view.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Takes the text from the last "Homescreen: standby" up to the next newline.
     */
    private static String lastStandbyLine() {
        String printed = Phone.printed();
        int at = printed.lastIndexOf("Homescreen: standby");
        return printed.substring(at, printed.indexOf('\n', at)).trim();
    }
}
