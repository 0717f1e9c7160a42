/*
 * Checks the programme guide for the centre channel. Before any refresh, the guide request must
 * end in the failure message. After a refresh, EpgBox must list one or two programmes from NEWS.
 * Each has an HH:MM-HH:MM time and a logo 20 pixels wide. OK must return to the focused carousel.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.ui.epg.EpgBox;
import com.sonyericsson.tvm.ui.epg.EpgInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J8: the programme guide for the centre channel's next hour. */
public class GuideTest {
    /**
     * Programme names the guide may show; every entry must be one of them.
     */
    private static final List<String> NEWS = Arrays.asList("Night Desk", "Morning Brief", "Market Watch",
            "Midday News", "World Report", "Evening News", "In Depth", "Late Edition");

    @Test
    public void guideShowsAtMostTwoProgrammesOfTheNextHour() throws Exception {
        Phone.start();
        Phone.focus();
        Phone.command("Program Guide");
        Phone.remindNextTime();
        Phone.waitForMessage("Failed to get Guide!");
        Phone.command("OK");

        Phone.focusAndRefresh();
        Phone.command("Program Guide");
        Phone.remindNextTime();
        EpgBox guide = Phone.waitFor(EpgBox.class);
        EpgInfo[] programmes = (EpgInfo[]) Phone.get(guide, "epgInfos");
        assertTrue(programmes.length >= 1 && programmes.length <= 2);
        for (EpgInfo p : programmes) {
            assertTrue(p.name, NEWS.contains(p.name));
            assertTrue(p.time, p.time.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
            assertEquals(20, p.logoImage.getWidth());
        }
        // Puts a long name in the first entry, then calls the protected paint by reflection on an
        // off-screen image. Any exception thrown by paint fails the test.
        programmes[0].name = "Supercalifragilisticexpialidociously";
        Method paint = EpgBox.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(guide, Image.createImage(guide.getWidth(), guide.getHeight()).getGraphics());
        Phone.command("OK");
        Phone.waitFor(FocusView.class);
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);
    }
}
